package com.solrafen.snappii.calendar;

import java.util.Calendar;

/**
 * Day and month arithmetic of the calendar views
 */
public abstract class CalendarHelper {

    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static Calendar getCalendar(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }

    public static Calendar getEndOfMonth(Calendar calendar) {
        Calendar end = getStartOfMonth(calendar);
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.MILLISECOND, -1);
        return end;
    }

    public static Calendar getStartOfMonth(Calendar calendar) {
        Calendar start = setStartOfDay((Calendar) calendar.clone());
        start.set(Calendar.DAY_OF_MONTH, 1);
        return start;
    }

    public static Calendar getStartOfWeek(Calendar calendar, int firstDayOfWeek) {
        Calendar start = setStartOfDay((Calendar) calendar.clone());
        while (start.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }
        return start;
    }

    /**
     * An event lasts all day when it runs from a midnight to the end of a day or to a later midnight
     */
    public static boolean isAllDay(long startMillis, long endMillis) {
        if (endMillis <= startMillis || startMillis != setStartOfDay(getCalendar(startMillis)).getTimeInMillis()) {
            return false;
        }
        Calendar end = getCalendar(endMillis);
        return endMillis == setStartOfDay(getCalendar(endMillis)).getTimeInMillis()
                || end.get(Calendar.HOUR_OF_DAY) == 23 && end.get(Calendar.MINUTE) == 59;
    }

    public static boolean isInPeriod(long time, long startMillis, long endMillis) {
        return time >= startMillis && time <= endMillis;
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        return first != null && second != null && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whether an event from startMillis to endMillis touches the period
     */
    public static boolean overlaps(long startMillis, long endMillis, long periodStart, long periodEnd) {
        return startMillis <= periodEnd && Math.max(endMillis, startMillis) >= periodStart;
    }

    public static Calendar setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    public static Calendar setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
