/*
 * Represents one day's header in the list and owns that day's EventItems, kept sorted by start
 * time. The title is the start date formatted with the weekday and without the year. With no
 * events the group still reports one child and hands out a NoEventItem placeholder, so every
 * header is followed by at least one row.
 */
package com.solrafen.snappii.calendar.CellViewAdapterItem;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Collections;

public class EventGroup extends AdapterItem {

    public static Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public EventGroup createFromParcel(Parcel in) {
            return new EventGroup(in);
        }

        @Override
        public EventGroup[] newArray(int size) {
            return new EventGroup[size];
        }
    };
    ArrayList evtItems;

    public EventGroup(Context context, long startTime) {
        super(DateUtils.formatDateTime(context, startTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY), startTime);
        evtItems = new ArrayList();
    }

    private EventGroup(Parcel in) {
        super(in);
        evtItems = new ArrayList();
        // The parcel holds the AdapterItem fields followed by the event list. The EventItem class
        // loader lets readList rebuild the elements.
        in.readList(evtItems, EventItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(evtItems);
    }

    public void appendItem(EventItem eventItem) {
        evtItems.add(eventItem);
        // The whole list is re-sorted after each append, using EventItem.compareTo.
        Collections.sort(evtItems);
    }

    public void clear() {
        evtItems.clear();
    }

    public EventItem getItem(int groupPosition) {
        // An empty list or an index past the end yields a new NoEventItem with a null title at the
        // group's start, created fresh on each call.
        if (0 == evtItems.size() || (evtItems.size() <= groupPosition)) {
            return new NoEventItem(null, mStartTimeMillis);
        }
        return (EventItem) evtItems.get(groupPosition);
    }

    public int itemCount() {
        int size = evtItems.size();
        return size == 0 ? 1 : size;
    }
}
