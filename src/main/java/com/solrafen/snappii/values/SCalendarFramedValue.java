package com.solrafen.snappii.values;

import java.util.Calendar;

/**
 * A framed calendar: the period it shows, whose start and end may come from formulas.
 */
public class SCalendarFramedValue extends SCalendarValue {
    private static final long serialVersionUID = 1L;

    private Calendar startCalendar;
    private Calendar endCalendar;

    public SCalendarFramedValue() {
    }

    public static SCalendarFramedValue createEmpty() {
        SCalendarFramedValue value = new SCalendarFramedValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SCalendarFramedValue clone(String controlId) {
        SCalendarFramedValue value = (SCalendarFramedValue) super.clone(controlId);
        value.startCalendar = startCalendar != null ? (Calendar) startCalendar.clone() : null;
        value.endCalendar = endCalendar != null ? (Calendar) endCalendar.clone() : null;
        return value;
    }

    public Calendar getEndCalendar() {
        return endCalendar;
    }

    public Calendar getStartCalendar() {
        return startCalendar;
    }

    public void setEndCalendar(Calendar endCalendar) {
        this.endCalendar = endCalendar;
    }

    public void setStartCalendar(Calendar startCalendar) {
        this.startCalendar = startCalendar;
    }
}
