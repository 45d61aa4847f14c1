/*
 * Contract that turns an int into a raw List and a Calendar into a double.
 */
package com.solrafen.snappii.calendar;

import java.util.Calendar;
import java.util.List;

public interface WeekViewLoader {
    List onLoad(int i);

    double toWeekViewPeriodIndex(Calendar calendar);
}
