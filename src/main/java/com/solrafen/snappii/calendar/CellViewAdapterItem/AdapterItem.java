/*
 * Base data for a calendar list entry: a title plus start and end times kept as epoch
 * milliseconds. Calendar views of those times are built on demand through CalendarHelper.
 * Subclasses call the Parcel constructor and super.writeToParcel before handling their own fields,
 * so the base fields lead the parcel in a fixed order.
 */
package com.solrafen.snappii.calendar.CellViewAdapterItem;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrafen.snappii.calendar.CalendarHelper;

import java.util.Calendar;

public abstract class AdapterItem implements Parcelable {
    String mTitle;
    long mStartTimeMillis;
    long mEndTimeMillis;

    /**
     * Reads in the same order writeToParcel writes: title, start, end.
     */
    AdapterItem(Parcel in) {
        mTitle = in.readString();
        mStartTimeMillis = in.readLong();
        mEndTimeMillis = in.readLong();
    }

    public AdapterItem(String title, long startTimeMillis) {
        this.mTitle = title;
        this.mStartTimeMillis = startTimeMillis;
        // With no explicit end, the end defaults to the end of the day that contains the start, as
        // computed by CalendarHelper.setEndOfDay.
        mEndTimeMillis = CalendarHelper.setEndOfDay(CalendarHelper.getCalendar(startTimeMillis)).getTimeInMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Calendar getEndTime() {
        return CalendarHelper.getCalendar(mEndTimeMillis);
    }

    public long getEndTimeInMillis() {
        return mEndTimeMillis;
    }

    public Calendar getGroupEndTime() {
        return CalendarHelper.getCalendar(mEndTimeMillis);
    }

    public Calendar getGroupStartTime() {
        return CalendarHelper.getCalendar(mStartTimeMillis);
    }

    public Calendar getStartTime() {
        return CalendarHelper.getCalendar(mStartTimeMillis);
    }

    public long getStartTimeInMillis() {
        return mStartTimeMillis;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setEndTime(long mTimeEndMillis) {
        this.mEndTimeMillis = mTimeEndMillis;
    }

    public void setStartTime(long mTimeStartMillis) {
        this.mStartTimeMillis = mTimeStartMillis;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeLong(mStartTimeMillis);
        dest.writeLong(mEndTimeMillis);
    }

}
