package com.solrafen.snappii.ui.mvpView;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A label view as its presenter drives it.
 */
public interface SimpleLabelViewContract {
    Context getContext();

    boolean isAutoHeight();

    void setAutoHeight(boolean autoHeight);

    void setAutoLink(int autoLinkMask);

    void setControlId(String controlId);

    void setCustomMinHeight(int minHeight);

    void setGravity(int gravity);

    void setMaxLines(int maxLines);

    void setText(CharSequence text);

    void setTextColor(int color);

    void setTextSize(int unit, float size);

    void setTypeface(Typeface typeface);
}
