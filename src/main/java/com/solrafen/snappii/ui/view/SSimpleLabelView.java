package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.solrafen.snappii.ui.SnappiiContext;

public class SSimpleLabelView extends SBaseLabelView {

    private int minHeight;

    public SSimpleLabelView(Context context) {
        super(context);
    }

    @Override
    protected void applyTransformation(int textViewWidth, int textViewHeight) {
        CharSequence originalText = getText();
        float textViewTextSize = getTextSize();
        if (originalText == null || originalText.length() == 0 ||
                textViewHeight <= 0 || textViewWidth <= 0 || textViewTextSize == 0) {
            return;
        }

        CharSequence textForStaticLayout =
                getTransformationMethod() != null
                        ? getTransformationMethod().getTransformation(originalText, this)
                        : originalText;

        TextPaint paint = new TextPaint(getPaint());
        final StaticLayout staticLayout = createStaticLayout(textForStaticLayout, paint,
                textViewWidth, textViewTextSize);
        final int staticLayoutHeight = staticLayout.getHeight();

        // We need to adjust the text so that "..." is added at the end of the last *visible* line.
        //
        // First we need to know if the layout is too tall for the TextView.  If so, we know that we
        // will have to adjust the last line.  If not, we don't need to adjust the last line, so don't.
        boolean isLayoutTooTall =
                staticLayoutHeight > 0 && staticLayoutHeight > textViewHeight;

        // Now figure out which line is the last line.
        // If the layout is too tall, we must compute last line from the "textViewHeight" value.
        // (I.e., the last line is the last line that fits within the TextView's height value.)
        // Otherwise (i.e., if the layout is NOT too tall) we can just use the last line of the layout.
        int verticalStartPosition =
                isLayoutTooTall ? staticLayout.getLineForVertical(textViewHeight) : 0;

        ellipsizeText(verticalStartPosition, textForStaticLayout, staticLayout, textViewWidth, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedMinHeight = (int) (minHeight * ((SnappiiContext) getContext()).getSnappiiResources().getScale());
        if (wantedMinHeight != getMinHeight()) {
            setMinHeight(wantedMinHeight);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void setCustomMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }
}
