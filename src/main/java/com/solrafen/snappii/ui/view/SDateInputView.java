package com.solrafen.snappii.ui.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SValue;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * A date, time or date-and-time input: a click opens the date picker, the time picker, or the one after the other;
 * the value is the picked moment in local time.
 */
public class SDateInputView extends SEditTextView implements SView, View.OnClickListener, SCanBeCleared {
    private String controlId;
    private DataType dataType = DataType.DATETIME;
    private SCalendarValue value;
    private SViewListener sViewListener = SViewListener.DUMMY;

    public SDateInputView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    public static SView createView(Context context, DatetimeInput control) {
        SDateInputView view = new SDateInputView(context, control.getInputThemeName());
        view.setControlId(control.getControlId());
        view.setDataType(control.getFormat());
        view.setRequired(control.isRequired());
        if (StringUtils.isNotBlank(control.getPlaceHolder())) {
            view.setHint(control.getPlaceHolder());
        }
        view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        view.setInputType(InputType.TYPE_NULL);
        view.setFocusable(false);
        view.setCursorVisible(false);
        view.setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()));
        view.setOnClickListener(view);
        return view;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled() || !isViewEnabled()) {
            return;
        }
        final Calendar calendar = value != null && !value.isEmpty() && value.getCalendar() != null
                ? (Calendar) value.getCalendar().clone() : Calendar.getInstance();
        if (dataType == DataType.TIME || dataType == DataType.FULL_TIME) {
            pickTime(calendar);
            return;
        }
        new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            calendar.set(year, month, day);
            if (dataType == DataType.DATETIME) {
                pickTime(calendar);
            } else {
                onPicked(calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final Calendar calendar) {
        new TimePickerDialog(getContext(), (picker, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            onPicked(calendar);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getContext())).show();
    }

    private void onPicked(Calendar calendar) {
        SCalendarValue picked = value != null ? value.clone(getControlId()) : new SCalendarValue(getControlId());
        picked.setFormat(dataType);
        picked.setCalendar(calendar);
        picked.setEmpty(false);
        picked.setDefault(false);
        setValue(picked);
        if (listener != null) {
            listener.onUserInput();
        }
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value.clone(getControlId()));
        }
    }

    @Override
    public SCalendarValue getValue() {
        return value;
    }

    public void setValue(SCalendarValue value) {
        this.value = value;
        setText(value == null || value.isEmpty() ? "" : value.getTextValue());
        refreshDrawableState();
    }

    @Override
    public void setValue(SValue value) {
        setValue(value != null ? (SCalendarValue) value.clone(getControlId()) : null);
    }

    @Override
    public void clear() {
        SCalendarValue cleared = value != null ? value.clone(getControlId()) : new SCalendarValue(getControlId());
        cleared.setEmpty(true);
        cleared.setCalendar(null);
        setValue(cleared);
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(cleared.clone(getControlId()));
        }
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
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        sViewListener = listener != null ? listener : SViewListener.DUMMY;
    }
}
