package com.solrafen.snappii.ui.mvpView;

import android.graphics.drawable.Drawable;

/**
 * A label with a background, opacity and text that shrinks to fit.
 */
public interface AdvancedLabelViewContract extends SimpleLabelViewContract {
    int getPaintFlags();

    void setAlpha(float alpha);

    void setAutoShrink(boolean autoShrink);

    void setBackground(Drawable background);

    void setPaintFlags(int flags);
}
