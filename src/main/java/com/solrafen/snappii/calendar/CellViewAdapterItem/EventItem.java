/*
 * One calendar event: AdapterItem's title and times plus id, calendar id, description, color, an
 * all-day flag and a selection flag. Ordering by start time lets EventGroup sort its list.
 * getDisplayType classifies how the event sits against a month range. The all-day flag is
 * recomputed by the four-argument constructor and by both time setters.
 */
package com.solrafen.snappii.calendar.CellViewAdapterItem;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrafen.snappii.calendar.CalendarHelper;

public class EventItem extends AdapterItem implements Comparable {
    public static Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public EventItem createFromParcel(Parcel in) {
            return new EventItem(in);
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };
    private int mColor;
    private long mId;
    private String mDesc;
    private boolean mIsAllDay;
    private long mCalendarId;
    /**
     * Not written to the parcel, so an unparceled item starts unselected.
     */
    private boolean selected;

    /**
     * After AdapterItem's fields, this reads in the order writeToParcel writes: id, calendar id,
     * start, end, all-day as 1 or 0, description, color. Start and end appear twice in the stream,
     * and these later values overwrite the ones super read.
     */
    EventItem(Parcel in) {
        super(in);
        this.mColor = 0;
        this.selected = false;
        mId = in.readLong();
        mCalendarId = in.readLong();
        mStartTimeMillis = in.readLong();
        mEndTimeMillis = in.readLong();
        mIsAllDay = 1 == in.readInt();
        mDesc = in.readString();
        mColor = in.readInt();
    }

    /**
     * Leaves the all-day flag false and the end at the end of the start's day, as AdapterItem set
     * it.
     */
    public EventItem(String title, long startTimeMillis) {
        super(title, startTimeMillis);
        this.mColor = 0;
        this.selected = false;
        this.mStartTimeMillis = startTimeMillis;
    }

    public EventItem(String title, String desc, long startTimeMillis, long endTimeMillis) {
        super(title, startTimeMillis);
        this.mColor = 0;
        this.selected = false;
        this.mStartTimeMillis = startTimeMillis;
        this.mEndTimeMillis = endTimeMillis;
        this.mDesc = desc;
        this.mIsAllDay = isAllDay();
    }

    public int compareTo(Object obj) {
        EventItem another = (EventItem) obj;
        // Long.compare avoids the overflow that casting a difference of two millisecond values to
        // int could cause.
        return Long.compare(getStartTimeInMillis(), another.getStartTimeInMillis());
    }

    public int getColor() {
        return this.mColor;
    }

    public String getDescription() {
        return this.mDesc;
    }

    /**
     * Checks run in order and the first match wins. It returns 1 when both month bounds pass
     * isInPeriod against the event's start and end. It returns 3 when the event starts before
     * startOfMonth and its end passes against the month, and 2 when it ends after endOfMonth and
     * its start passes. Otherwise an all-day item gets 1 and any other item 0.
     */
    public int getDisplayType(long startOfMonth, long endOfMonth) {
        if (CalendarHelper.isInPeriod(startOfMonth, this.mStartTimeMillis, this.mEndTimeMillis) && CalendarHelper.isInPeriod(endOfMonth, this.mStartTimeMillis, this.mEndTimeMillis)) {
            return 1;
        }
        long startTime = getStartTimeInMillis();
        long endTime = getEndTimeInMillis();
        if (startTime < startOfMonth && CalendarHelper.isInPeriod(endTime, startOfMonth, endOfMonth)) {
            return 3;
        }
        if (endTime > endOfMonth && CalendarHelper.isInPeriod(startTime, startOfMonth, endOfMonth)) {
            return 2;
        }
        if (this.mIsAllDay) {
            return 1;
        }
        return 0;
    }

    public long getId() {
        return this.mId;
    }

    public boolean isAllDay() {
        return CalendarHelper.isAllDay(this.mStartTimeMillis, this.mEndTimeMillis);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setColor(int dayColor) {
        this.mColor = dayColor;
    }

    public void setDescription(String description) {
        this.mDesc = description;
    }

    public void setEndTime(long endTimeMillis) {
        super.setEndTime(endTimeMillis);
        this.mIsAllDay = isAllDay();
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public void setStartTime(long startTimeMillis) {
        super.setStartTime(startTimeMillis);
        this.mIsAllDay = isAllDay();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mId);
        dest.writeLong(this.mCalendarId);
        dest.writeLong(this.mStartTimeMillis);
        dest.writeLong(this.mEndTimeMillis);
        dest.writeInt(this.mIsAllDay ? 1 : 0);
        dest.writeString(this.mDesc);
        dest.writeInt(this.mColor);
    }
}
