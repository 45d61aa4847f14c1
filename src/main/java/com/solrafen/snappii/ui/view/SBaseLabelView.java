package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.mvpView.SimpleLabelViewContract;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

/**
 * A label of the form. Its text is the label's value; when the text does not fit the label's frame, the last line
 * that fits ends with an ellipsis (how the text is fitted is the subclass's {@link #applyTransformation(int, int)}).
 */
public abstract class SBaseLabelView extends TextView implements SView, SimpleLabelViewContract {
    private String controlId;
    private SValue value;
    private boolean autoHeight;
    private CharSequence fullText;
    private boolean transforming;

    public SBaseLabelView(Context context) {
        super(context);
    }

    /** Fits the text into the given size of the text area. */
    protected abstract void applyTransformation(int width, int height);

    public abstract void setCustomMinHeight(int minHeight);

    protected void applyTransformation() {
        restoreFullText();
        applyTransformation(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private void restoreFullText() {
        if (fullText != null && !TextUtils.equals(fullText, getText())) {
            setTextInternal(fullText);
        }
    }

    private void setTextInternal(CharSequence text) {
        transforming = true;
        try {
            setText(text);
        } finally {
            transforming = false;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!transforming) {
            fullText = text;
        }
        super.setText(text, type);
    }

    protected StaticLayout createStaticLayout(CharSequence text, TextPaint paint, int width, float textSize) {
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                    .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                    .setIncludePad(getIncludeFontPadding())
                    .build();
        }
        return new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                getLineSpacingExtra(), getIncludeFontPadding());
    }

    /** Keeps the first {@code lineCount} lines of the layout, the last of them ending with an ellipsis. */
    protected void ellipsizeText(int lineCount, CharSequence text, StaticLayout layout, int width, TextPaint paint) {
        if (lineCount <= 0 || lineCount > layout.getLineCount()) {
            return;
        }
        int lastLineStart = layout.getLineStart(lineCount - 1);
        CharSequence lastLine = TextUtils.ellipsize(text.subSequence(lastLineStart, text.length()), paint, width,
                TextUtils.TruncateAt.END);
        setTextInternal(TextUtils.concat(text.subSequence(0, lastLineStart), lastLine));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            post(this::applyTransformation);
        }
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    public void setAutoLink(int autoLinkMask) {
        setAutoLinkMask(autoLinkMask);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value != null ? value.clone(getControlId()) : null;
        setText(value == null || value.isEmpty() || value.getTextValue() == null ? "" : value.getTextValue());
        if (getWidth() > 0) {
            applyTransformation();
        }
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }
}
