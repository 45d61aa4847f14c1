package com.solrafen.snappii.calendar;

import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The events that the calendar views show
 */
public abstract class BaseEventListAdapter {

    public abstract int getCount();

    public abstract EventItem getItem(int position);

    /**
     * The events that touch the period, by start time
     */
    public List<EventItem> getEvents(long periodStart, long periodEnd) {
        List<EventItem> events = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            EventItem event = getItem(i);
            if (CalendarHelper.overlaps(event.getStartTimeInMillis(), event.getEndTimeInMillis(), periodStart, periodEnd)) {
                events.add(event);
            }
        }
        Collections.sort(events);
        return events;
    }

    public int indexOf(EventItem event) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == event.getId()) {
                return i;
            }
        }
        return -1;
    }
}
