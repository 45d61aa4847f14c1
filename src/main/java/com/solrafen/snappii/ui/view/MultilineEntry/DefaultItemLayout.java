/*
 * Lays out a row with an optional image at the left, a vertical stack of text views in the middle
 * and an optional image button at the right. addView sorts children into these slots by type.
 * onMeasure sizes the button first, then the texts, then a square image matching the text block
 * height within min and max bounds, and then re-measures the texts without the image's width.
 * onLayout reuses the stored text block height to center the stack when centerMainBlock is set.
 * The image and the button may ask through their LayoutParams to be centered vertically.
 */
package com.solrafen.snappii.ui.view.MultilineEntry;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.snappii.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultItemLayout extends ViewGroup {

    /**
     * When true, the text stack is centered in the content height; otherwise it starts at the top
     * padding.
     */
    private boolean centerMainBlock;
    /**
     * Text children in the order they were added, which is also their top-to-bottom order in
     * measure and layout.
     */
    private List textViewList = new ArrayList();
    private View image = null;
    private View removeButton = null;

    private int verticalSpacing = 0;
    private int minImageSize = 0;
    private int maxImageSize = 0;
    /**
     * Total text height with margins from the last measure pass; onLayout uses it for centering.
     */
    private int measuredTextBlockHeight = 0;

    public DefaultItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0 );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // Content height between the top and bottom padding, used to center every slot.
        int height = b - t - paddingTop - getPaddingBottom();
        if (image != null) {
            int verticalOffset = calcVerticalOffset(image, height);
            layoutView(image, paddingLeft, paddingTop + verticalOffset, image.getMeasuredWidth(), image.getMeasuredHeight());
            // Texts start after the image, using the width that layoutView has just given it.
            paddingLeft += getWidthWithMargins(image);
        }

        int paddingRight = r - l - getPaddingRight();
        // For example, a content height of 100 and a text block of 60 put the first text 20 below
        // the top padding.
        int textTop = centerMainBlock ? (height - measuredTextBlockHeight) / 2 + paddingTop : paddingTop;
        int rightTextEdge = 0;
        for (Object obj : textViewList) {
            View view = (View) obj;
            layoutView(view, paddingLeft, textTop, view.getMeasuredWidth(), view.getMeasuredHeight());
            rightTextEdge = Math.max(rightTextEdge, paddingLeft + getWidthWithMargins(view));
            textTop += getHeightWithMargins(view);
        }

        if (removeButton != null) {
            int verticalOffset = calcVerticalOffset(removeButton, height);
            // Right-aligned: the left edge is the inner right edge minus the button's measured
            // width and margins.
            layoutView(removeButton, paddingRight - getMeasuredWidthWithMargins(removeButton), paddingTop + verticalOffset, removeButton.getMeasuredWidth(), removeButton.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode; only the height is computed.
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        int imageH = 0;
        int imageW = 0;
        int mainH = 0;
        int mainW = 0;
        int buttonW = 0;

        if (removeButton != null) {
            // Measured first so its width and margins can be held back from the texts.
            measureChildWithMargins(removeButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
            buttonW += getMeasuredWidthWithMargins(removeButton);
        }


        for (Object obj : textViewList) {
            View view = (View) obj;
            // Each text gets the full width minus the button, and the heights of the texts above
            // it count as used height.
            measureChildWithMargins(view, widthMeasureSpec, buttonW, heightMeasureSpec, mainH);
            mainH += getMeasuredHeightWithMargins(view);
        }
        measuredTextBlockHeight = mainH;
        // The image side is at least the suggested minimum height. For example, texts totalling 40
        // with a minimum of 48 give 48 before the min/max clamp.
        int imageSize = mainH < getSuggestedMinimumHeight() ? getSuggestedMinimumHeight() : mainH;
        mainW += buttonW;

        if (image != null) {
            measureImage(imageSize);
            imageW += getMeasuredWidthWithMargins(image);
            mainW += imageW;
            imageH += getMeasuredHeightWithMargins(image);

            // Re-measure the text views now that the image takes part of the width
            int contentH = 0;
            for (Object obj : textViewList) {
                View view = (View) obj;
                // mainW now holds both the button width and the image width, so the texts lose
                // both.
                measureChildWithMargins(view, widthMeasureSpec, mainW, heightMeasureSpec, contentH);
                contentH += getMeasuredHeightWithMargins(view);
            }
            mainH = contentH;
            measuredTextBlockHeight = contentH;
        }


        // The taller of the image and the text stack sets the content height.
        mainH = imageH > mainH ? imageH : mainH;

        int height = mainH + getPaddingTop() + getPaddingBottom();

        // The final height never drops below the suggested minimum height.
        setMeasuredDimension(w, height < getSuggestedMinimumHeight() ? getSuggestedMinimumHeight() : height);
    }

    @Override
    public void addView(View subView, int index, ViewGroup.LayoutParams params) {

        // ImageButton extends ImageView, so it is tested first. A second ImageButton can still
        // take an empty image slot, and any other extra image child throws.
        if (subView instanceof TextView) {
            // The cast expects this layout's own LayoutParams. The returned params may be a copy
            // carrying the spacing as its top margin.
            params = addMainView(subView, (LayoutParams) params);
        } else if (removeButton == null && subView instanceof ImageButton) {
            removeButton = subView;
        } else if (image == null && subView instanceof ImageView) {
            image = subView;
        } else if (!(subView instanceof ViewStub)) {
            throw new IllegalArgumentException("Child view must be TextView, ImageButton, or ImageView");
        }

        super.addView(subView, index, params);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public Collection<View> getMainViews() {
        return textViewList;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int calcVerticalOffset(View view, int parentHeight) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        int childHeight = view.getMeasuredHeight();
        int verticalOffset = 0;
        if (lp.centerVertical) {
            // Centers within the content height, then shifts by the top margin minus the bottom
            // margin; layoutView adds topMargin again. For example, height 100, child 40 and
            // margins 4 and 2 give an offset of 4 + 30 - 2 = 32.
            verticalOffset = lp.topMargin + (parentHeight - childHeight) / 2 - lp.bottomMargin;
        }
        return verticalOffset;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defaultStyle, int defaultStyleResId) {

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DefaultItemLayout, defaultStyle, defaultStyleResId);

        // Dimensions are cut to whole pixels, and a missing attribute gives 0 or false.
        verticalSpacing = (int) attributes.getDimension(3, 0);
        centerMainBlock = attributes.getBoolean(0, false);
        minImageSize = (int) attributes.getDimension(2, 0);
        maxImageSize = (int) attributes.getDimension(1, 0);
        attributes.recycle();
    }

    private int getHeightWithMargins(View view) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        return view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

    }

    private void measureImage(int childHeight) {
        int size = childHeight;
        // A zero bound means no bound. For example, size 40 with a minimum of 48 and a maximum of
        // 64 gives 48.
        if (minImageSize > 0 && size < minImageSize) {
            size = minImageSize;
        }
        if (maxImageSize > 0 && size > maxImageSize) {
            size = maxImageSize;
        }
        int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        image.measure(sizeSpec, sizeSpec);
    }

    private LayoutParams addMainView(View view, LayoutParams params) {
        // Each text after the first gets verticalSpacing as its top margin on a copy of its
        // params, replacing any top margin it declared.
        if (!textViewList.isEmpty()) {
            LayoutParams lp = new LayoutParams(params);
            lp.topMargin = verticalSpacing;
            params = lp;
        }
        textViewList.add(view);
        return params;
    }

    private int getWidthWithMargins(View view) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        return view.getWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int getMeasuredWidthWithMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int getMeasuredHeightWithMargins(View view) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        return view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /**
     * Margins move only the origin; the width and height are used as passed.
     */
    private void layoutView(View view, int left, int top, int width, int height) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        left += lp.leftMargin;
        top += lp.topMargin;
        view.layout(left, top, left + width, top + height);
    }


    public static class LayoutParams extends MarginLayoutParams {
        private boolean centerVertical = false;

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * Reads the child's centerVertical flag from its XML attributes; it defaults to false.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DefaultItemLayout_Layout);
            centerVertical = attributes.getBoolean(0, false);
            attributes.recycle();
        }

        public LayoutParams(LayoutParams params) {
            super(params);
            centerVertical = params.centerVertical;
        }
    }


}
