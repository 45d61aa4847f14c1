package com.solrafen.snappii.imageloader;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Shows a drawable at a fixed size, centred in whatever bounds it is given (an input's icon in its background).
 */
public class FixedSizeDrawable extends InsetDrawable {
    private final int width;
    private final int height;

    public FixedSizeDrawable(Drawable drawable, int width, int height) {
        super(drawable, 0);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int left = bounds.centerX() - width / 2;
        int top = bounds.centerY() - height / 2;
        getDrawable().setBounds(left, top, left + width, top + height);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
