package com.solrafen.snappii.ui.view.calendar;

import android.content.Context;

/**
 * The calendar inside a form's frame: a month with its agenda
 */
public class SFramedCalendarView extends SCalendarView {

    public SFramedCalendarView(Context context) {
        super(context);
    }

    @Override
    protected boolean hasModeSwitch() {
        return false;
    }
}
