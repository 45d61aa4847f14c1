package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.values.SBooleanValue;
import com.solrafen.snappii.values.SValue;

/**
 * A yes/no input: a checkbox with the control's yes and no images, or (the default type) two labelled halves, yes
 * on the left and no on the right, the chosen one filled.
 */
public class SBooleanInputView extends TwoStateInputView implements SCanBeCleared {
    private BooleanInput control;
    private SBooleanValue value;
    private boolean labelled;
    private boolean settingValue;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SBooleanInputView(Context context) {
        super(context);
    }

    public static SView createView(Context context, BooleanInput control) {
        SBooleanInputView view = new SBooleanInputView(context);
        view.control = control;
        view.setControlId(control.getControlId());
        view.setFocusable(false);
        view.labelled = control.getType() == BooleanInput.BooleanInputType.DEFAULT;
        if (view.labelled) {
            view.setButtonDrawable(null);
            view.paint.setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()));
            view.paint.setTextSize((float) ((SnappiiContext) context).getSnappiiResources()
                    .getFontSize(SnappiiApplication.getConfig().getInitTextSize()));
        } else {
            view.setYesImageUri(control.getYesImage());
            view.setNoImageUri(control.getNoImage());
            view.loadIcon();
        }
        return view;
    }

    @Override
    public SBooleanValue getValue() {
        return value;
    }

    public void setValue(SBooleanValue value) {
        if (value == null) {
            return;
        }
        this.value = value.clone(getControlId());
        settingValue = true;
        setChecked(!this.value.isEmpty() && this.value.isChecked());
        settingValue = false;
        invalidate();
    }

    @Override
    public void setValue(SValue value) {
        setValue((SBooleanValue) value);
    }

    @Override
    public void clear() {
        if (value != null) {
            SBooleanValue cleared = value.clone(getControlId());
            cleared.setChecked(false);
            setValue(cleared);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (settingValue || value == null) {
            return;
        }
        super.onCheckedChanged(buttonView, isChecked);
        value.setChecked(isChecked);
        value.setEmpty(false);
        value.setDefault(false);
        invalidate();
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value.clone(getControlId()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!labelled || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setChecked(event.getX() < getWidth() / 2f);
            playSoundEffect(android.view.SoundEffectConstants.CLICK);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!labelled) {
            super.onDraw(canvas);
            return;
        }
        int color = SnappiiApplication.getAppTheme().getForegroundColor();
        float half = getWidth() / 2f;
        boolean chosen = value != null && !value.isEmpty();
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isEnabled() ? color : Color.GRAY);
        if (chosen) {
            rect.set(isChecked() ? 0 : half, 0, isChecked() ? half : getWidth(), getHeight());
            canvas.drawRect(rect, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
        canvas.drawLine(half, 0, half, getHeight(), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(chosen && isChecked() ? Color.WHITE : color);
        canvas.drawText(control.getYesLabel(), half / 2, baseline, paint);
        paint.setColor(chosen && !isChecked() ? Color.WHITE : color);
        canvas.drawText(control.getNoLabel(), half * 1.5f, baseline, paint);
    }
}
