package com.solrafen.snappii.ui.drawable;

import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;

/**
 * A button background whose images are tinted with the press colour while pressed, and with the normal colour
 * (when one is given) otherwise.
 */
public class CustomStateListDrawable extends StateListDrawable {
    private final PorterDuff.Mode mode;
    private Integer pressColor;
    private Integer normalColor;

    public CustomStateListDrawable(PorterDuff.Mode mode) {
        this.mode = mode;
    }

    public void setPressColor(int pressColor) {
        this.pressColor = pressColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean pressed = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
                break;
            }
        }
        Integer color = pressed ? pressColor : normalColor;
        if (color != null) {
            setColorFilter(color, mode);
        } else {
            clearColorFilter();
        }
        return super.onStateChange(stateSet);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
