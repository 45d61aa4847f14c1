/*
 * An ImageView that tints its image with a color state list, picking the color again from the
 * view's drawable state each time that state changes.
 */
package com.solrafen.snappii.ui.view.styled;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {

    private ColorStateList tint;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Only a stateful list is applied again here, because a list without states has a single
        // color, set once in setTintColor.
        if (tint != null && tint.isStateful()) {
            updateTintColor();
        }
    }

    private void updateTintColor() {
        // A state with no match in the list gives 0 as the filter color.
        final int color = tint.getColorForState(getDrawableState(), 0);
        setColorFilter(color);
    }

    /**
     * Expects a non-null list, and applies the color for the current state right away so the tint
     * shows before any state change.
     */
    public void setTintColor(ColorStateList colorStateList) {
        tint = colorStateList;

        final int color = colorStateList.getColorForState(getDrawableState(), 0);

        super.setColorFilter(color);
    }
}
