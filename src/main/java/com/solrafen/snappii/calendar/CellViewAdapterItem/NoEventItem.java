/*
 * Placeholder row for a day with no events. It spans one hour from the given start and reports id
 * -1 whatever id is stored.
 */
package com.solrafen.snappii.calendar.CellViewAdapterItem;

import android.os.Parcel;
import android.os.Parcelable;

public class NoEventItem extends EventItem {
    public static Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public NoEventItem createFromParcel(Parcel in) {
            return new NoEventItem(in);
        }

        @Override
        public NoEventItem[] newArray(int size) {
            return new NoEventItem[size];
        }
    };

    NoEventItem(Parcel in) {
        super(in);
    }

    public NoEventItem(String title, long startTimeMillis) {
        super(title, startTimeMillis);
        this.mStartTimeMillis = startTimeMillis;
        // 3,600,000 ms is one hour. The fields are assigned directly rather than through the
        // setters, so the all-day flag is not recomputed and stays false.
        this.mEndTimeMillis = startTimeMillis + 3600000;
    }

    public long getId() {
        return -1;
    }
}
