/*
 * Draws a solid bar of one color to separate sections of a form, and holds no value. createView
 * sets the control id and the color from the control. Each color change updates the paint and
 * triggers a redraw.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.snappii.R;
import com.solrafen.snappii.config.controls.SectionBreaker;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

public class SSectionBreakerView extends View implements SView {

    private Paint paint = new Paint();
    private String controlId;
    private int color;

    public SSectionBreakerView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public static SView createView(Context context, SectionBreaker control) {
        SSectionBreakerView view = new SSectionBreakerView(context);
        view.setControlId(control.getControlId());
        view.setColor(control.getColor());
        return view;
    }

    /**
     * With null attrs, only defaults apply; index 0 of the styleable supplies the color, falling
     * back to 0, which in ARGB is fully transparent.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SSectionBreakerView, defStyle, 0);

        color = a.getColor(0, 0);

        a.recycle();

        initDrawable(color);
    }

    /**
     * A fill-style paint; invalidate makes a color change show on the next draw.
     */
    private void initDrawable(int color) {
        final Paint.Style paintStyle = Paint.Style.FILL;
        paint.setStyle(paintStyle);
        paint.setColor(color);

        invalidate();
    }

    public int getColor(){
        return  color;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    /**
     * Always returns null, and setValue ignores its input, because a separator has no data.
     */
    @Override
    public SValue getValue() {
        return null;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * drawPaint fills the whole clip with the color, so the bar's size comes entirely from layout.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPaint(paint);
    }

    /**
     * Keeps the field and the paint in step, so getColor matches what is drawn.
     */
    public void setColor(int color) {
        this.color = color;
        initDrawable(color);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }

    @Override
    public void setValue(SValue value) {
    }

    @Override
    public void setViewEnabled(boolean isViewEnabled) {
        setEnabled(isViewEnabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

}
