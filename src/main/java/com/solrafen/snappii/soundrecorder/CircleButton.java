/*
 * Image button that always measures itself as a square, using the smaller of the two spec sizes
 * after each is enlarged by its padding; the spec modes are not consulted.
 */
package com.solrafen.snappii.soundrecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class CircleButton extends ImageButton {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        final int width = View.MeasureSpec.getSize(widthMeasureSpec) + horizontalPadding;
        final int height = View.MeasureSpec.getSize(heightMeasureSpec) + verticalPadding;
        // With a width spec of 200 and 10 + 10 padding, width is 220; with a height spec of 300
        // and no padding, height is 300, so both sides become 220.
        final int both = Math.min(width, height);
        setMeasuredDimension(both, both);
    }
}
