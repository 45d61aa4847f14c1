package com.solrafen.snappii.ui.drawable;

import android.graphics.drawable.GradientDrawable;

import com.snappii_corp.report_document_capture_information_around_me.R;

/**
 * A gradient box whose border shows the input's state: the border colour when enabled, the disabled colour when
 * disabled, the required colour while a required input is empty.
 */
public class GradientStateListDrawable extends GradientDrawable {
    private final int strokeSize;
    private final int borderColor;
    private int borderDisableColor;
    private int borderRequiredColor;

    public GradientStateListDrawable(int[] colors, int strokeSize, int borderColor) {
        super(Orientation.TOP_BOTTOM, colors);
        this.strokeSize = strokeSize;
        this.borderColor = borderColor;
        this.borderDisableColor = borderColor;
        this.borderRequiredColor = borderColor;
        setStroke(strokeSize, borderColor);
    }

    public GradientStateListDrawable setCornerRadius(int radius) {
        super.setCornerRadius(radius);
        return this;
    }

    public GradientStateListDrawable setBorderDisableColor(int color) {
        borderDisableColor = color;
        return this;
    }

    public GradientStateListDrawable setBorderRequiredColor(int color) {
        borderRequiredColor = color;
        return this;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean enabled = false;
        boolean required = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == R.attr.state_required) {
                required = true;
            }
        }
        setStroke(strokeSize, !enabled ? borderDisableColor : required ? borderRequiredColor : borderColor);
        super.onStateChange(stateSet);
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
