package com.solrafen.snappii.calendar;

import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;

import java.util.Calendar;

/**
 * Listeners of the calendar views
 */
public abstract class CalendarListeners {

    public interface OnClearButtonClickListener {
        void onClearButtonClick();
    }

    public interface OnDayClickListener {
        void onDayClick(Calendar day);
    }

    public interface OnEventClickListener {
        void onEventClick(EventItem event);

        void onEventLongClick(EventItem event);
    }

    public interface OnMonthChangeListener {
        /**
         * @param monthOffset months from the month first shown
         */
        void onMonthChange(int monthOffset);
    }
}
