/*
 * A label that fits its text into its measured box. With auto-shrink on, applyTransformation
 * searches whole text sizes between a minimum (10sp by default) and a maximum (the view height
 * when unset) for one whose layout matches the height. It then ellipsizes when the lines exceed
 * maxLine or, with no limit, when the text overflows the height.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.solrafen.snappii.ui.mvpView.AdvancedLabelViewContract;

public class SAdvancedLabelView extends SBaseLabelView implements AdvancedLabelViewContract {

    /**
     * Set in init to 10sp converted to pixels.
     */
    private float minTextSize;
    /**
     * Zero means unset, and applyTransformation then uses the view height as the upper bound.
     */
    private float maxTextSize = 0;
    /**
     * Zero means no line limit; kept in step by setMaxLines.
     */
    private int maxLine = 0;
    private boolean isAutoShrink = false;

    public SAdvancedLabelView(Context context) {
        super(context);
        init();
    }

    // Searches for a text size whose layout height matches the required height
    private float binarySearchTextSize(TextPaint textPaint, CharSequence text, float minTextSize, float maxTextSize, int requiredWidth, int requiredHeight) {
        // Bounds are truncated to ints. A probe is returned only on an exact height match;
        // otherwise the last candidate is returned. For example, with bounds 10 and 40 the first
        // probe is 25, and a layout taller than required moves end to 24 and makes 24 the
        // candidate.
        int start = (int) minTextSize;
        int end = (int) maxTextSize;
        float result = minTextSize;
        while (start <= end) {
            int tempTextSize = (start + end) >>> 1;
            int layoutHeight = measureTextLayoutHeight(text, textPaint, requiredWidth, tempTextSize);
            if (layoutHeight > requiredHeight) {
                end = tempTextSize - 1;
                result = end;
            } else if (layoutHeight < requiredHeight) {
                result = start;
                start = tempTextSize + 1;
            } else {
                return tempTextSize;
            }
        }
        return result;
    }

    private void init() {
        Context context = getContext();
        // Falls back to system resources when there is no context.
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, resources.getDisplayMetrics());
    }

    private int measureTextLayoutHeight(CharSequence text, TextPaint textPaint, int requiredWidth, float textSize) {
        StaticLayout layout = createStaticLayout(text, textPaint, requiredWidth, textSize);
        return layout.getHeight();
    }

    @Override
    protected void applyTransformation(int width, int height) {
        CharSequence text = getText();
        float textSize = getTextSize();
        // Empty text, an unmeasured size or a zero text size leaves the label untouched.
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || textSize == 0) {
            return;
        }

        // Measures the transformed text, since that is what gets drawn.
        if (getTransformationMethod() != null) {
            text = getTransformationMethod().getTransformation(text, this);
        }

        // Uses a copy of the paint, so measuring at trial sizes leaves the view's paint unchanged.
        TextPaint textPaint = new TextPaint(getPaint());
        if (isAutoShrink) {
            float maxTextSize = this.maxTextSize;
            if (maxTextSize == 0) {
                maxTextSize = height;
            }
            textSize = binarySearchTextSize(textPaint, text, minTextSize, maxTextSize, width, height);
        }
        StaticLayout tempLayout = createStaticLayout(text, textPaint, width, textSize);
        int endIndex = 0;
        boolean doEllipsis = false;
        // With a line limit, ellipsize at that line when the layout has more lines. Otherwise
        // ellipsize at the line that holds the bottom edge when the text is taller than the view.
        if (maxLine > 0) {
            doEllipsis = tempLayout.getLineCount() > maxLine;
            if (doEllipsis) {
                endIndex = maxLine;
            }
        } else {
            int totalTextHeight = tempLayout.getHeight();
            if (totalTextHeight > 0 && totalTextHeight > height) {
                doEllipsis = true;
                endIndex = tempLayout.getLineForVertical(height);
            }
        }
        // An end index of 0 leaves no whole line to keep, so no ellipsis is applied.
        if (doEllipsis && endIndex > 0) {
            ellipsizeText(endIndex, text, tempLayout, width, textPaint);
        }
        if (isAutoShrink) {
            // Applied in pixels, matching the units the search worked in.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLine = maxLines;
        super.setMaxLines(maxLines);
    }

    @Override
    public void setAutoLink(int autoLinkMask) {
        this.setAutoLinkMask(autoLinkMask);
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * A changed bound re-runs the fitting at once; an equal value skips it.
     */
    public void setMaxTextSize(int maxTextSize) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize;
            applyTransformation();
        }
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            applyTransformation();
        }

    }

    @Override
    public void setAutoShrink(boolean autoShrink) {
        this.isAutoShrink = autoShrink;
    }

    @Override
    public void setCustomMinHeight(int height) {

    }
}
