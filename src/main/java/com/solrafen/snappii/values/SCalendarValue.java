package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * A date, a time or both (format: DataType DATE, TIME, DATETIME or FULL_TIME), in local time.
 * Its text is the local form of the format (DateTimeUtils.convertDateToLocalString).
 */
public class SCalendarValue extends SValue {
    private static final long serialVersionUID = 1L;

    private Calendar calendar;
    private DataType format = DataType.DATE;

    public SCalendarValue() {
    }

    public SCalendarValue(String controlId) {
        super(controlId);
    }

    public static SCalendarValue createEmpty() {
        SCalendarValue value = new SCalendarValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SCalendarValue clone(String controlId) {
        SCalendarValue value = (SCalendarValue) super.clone(controlId);
        if (calendar != null) {
            value.calendar = (Calendar) calendar.clone();
        }
        return value;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public DataType getFormat() {
        return format;
    }

    @Override
    public String getTextValue() {
        if (isEmpty() || calendar == null) {
            return "";
        }
        return DateTimeUtils.convertDateToLocalString(calendar.getTime(), format);
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setFormat(DataType format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return getTextValue();
    }
}
