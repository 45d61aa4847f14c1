package com.solrafen.snappii.calendar;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.Calendar;

/**
 * Lays a month out as weeks of seven days and selects its days
 */
public class MonthLayoutManager extends GridLayoutManager {

    private final CalendarView calendarView;

    public MonthLayoutManager(CalendarView calendarView) {
        super(calendarView.getContext(), 7);
        this.calendarView = calendarView;
    }

    public Calendar getMonth() {
        return calendarView.getMonth();
    }

    public void setSelectedDay(Calendar day) {
        calendarView.setSelectedDay(day);
    }
}
