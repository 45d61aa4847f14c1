package com.solrafen.snappii.calendar;

/**
 * Events of the calendar views, each with its one listener
 */
public abstract class CalendarEvents {

    public static class OnClearButtonClickEvent {
        private CalendarListeners.OnClearButtonClickListener listener;

        public void doEvent() {
            if (listener != null) {
                listener.onClearButtonClick();
            }
        }

        public void setOnItemClickEvent(CalendarListeners.OnClearButtonClickListener listener) {
            this.listener = listener;
        }
    }

    public static class OnMonthChangeEvent {
        private CalendarListeners.OnMonthChangeListener listener;

        public void doEvent(int monthOffset) {
            if (listener != null) {
                listener.onMonthChange(monthOffset);
            }
        }

        public void setOnMonthChangeListener(CalendarListeners.OnMonthChangeListener listener) {
            this.listener = listener;
        }
    }
}
