/*
 * Holds a single child and sizes it to the largest box that keeps the source aspect ratio stored
 * in its layout params, centred in the padded area. onMeasure turns that fit into equal margins on
 * opposite sides, measureChildWithMargins shrinks the child by them, and onLayout places the child
 * at the padding corner plus those margins.
 */
package com.solrafen.snappii.draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ProportionalScaleLayout extends ViewGroup {

    private static final String TAG = "ProportionalScaleLayout";

    public ProportionalScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default params fill the parent and carry a zero source size, so onMeasure skips fitting
        // until srcWidth and srcHeight are set.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converted params keep only width and height; margins and source size start at zero.
        return new LayoutParams(p.width, p.height, 0, 0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A second child is rejected, since measuring and layout only handle the child at index 0.
        if (getChildCount() > 0) {
            throw new IllegalStateException("Can not add more than one view");
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() < 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View view = getChildAt(0);
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        final int width = layoutParams.srcWidth;
        final int height = layoutParams.srcHeight;

        Log.v(TAG, "Src size: [ " + width + ", " + height + " ]");

        int vPadding = getPaddingLeft() + getPaddingRight();
        int hPadding = getPaddingTop() + getPaddingBottom();
        // With a zero source height no ratio exists, so the margins keep whatever values they
        // already had.
        if (height == 0 ) {
            Log.v(TAG,"SrcHeight = 0. Measure size skipped.");
        } else {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = maxWidth - vPadding;
            int heightSize = maxHeight - hPadding;
            // Fits by width first, then by height if the result is too tall. Example: a 1000x800
            // area with a 400x200 source gives ratio 2 and a 1000x500 box, so 150-pixel top and
            // bottom margins; a 200x400 source gives 400x800 with 300-pixel side margins.
            double childRatio = width / (double)height;
            double realWidth = widthSize;
            double realHeight = widthSize / childRatio;
            if (realHeight > heightSize) {
                realWidth = childRatio * heightSize;
                realHeight = heightSize;
            }

            // Calculate offset in parent view
            int vOffset = (widthSize - (int) realWidth) / 2;
            int hOffset = (heightSize - (int) realHeight) / 2;
            layoutParams.topMargin = layoutParams.bottomMargin = hOffset;
            layoutParams.leftMargin = layoutParams.rightMargin = vOffset;
            Log.v(TAG, "Measured size: [ " + realWidth + ", " + realHeight + " ]");
        }
        // With match-parent params the child's available size becomes the parent size minus
        // padding and margins, which is the fitted box.
        measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
        // This layout's own size comes from the incoming specs, not from the child's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() < 1) {
            return;
        }
        int myLeft = getPaddingLeft();
        int myTop = getPaddingTop();
        View child = getChildAt(0);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        // The child's offset comes from the margins set in onMeasure, which centres it.
        layoutView(child, myLeft, myTop, width, height);
    }

    private void layoutView (View view, int myLeft, int myTop, int width, int height) {

        MarginLayoutParams margin = (MarginLayoutParams) view.getLayoutParams();
        int left = myLeft + margin.leftMargin;
        int top = myTop + margin.topMargin;
        int right = left + width;
        int bottom = top + height;
        view.layout(left, top, right, bottom);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public int srcWidth;
        public int srcHeight;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            srcWidth = 0;
            srcHeight = 0;
        }
        public LayoutParams(int width, int height, int srcWidth, int srcHeight) {
            super(width, height);
            this.srcWidth = srcWidth;
            this.srcHeight = srcHeight;
        }
    }
}
