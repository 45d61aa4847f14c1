/*
 * Holds the settings of one location-tracking session and carries them between components by
 * flattening them into a Parcel. writeToParcel and the Parcel constructor must handle the fields
 * in the same order, with the mapping written as a count followed by alternating key and value
 * strings. putExtra marshals that parcel into a byte array stored under the "TRACKING_SESSION"
 * intent extra, and extractResult rebuilds it. A session put with putExtra must therefore be read
 * back with extractResult.
 */
package com.solrafen.snappii.service.geotracking;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class TrackingSession implements Parcelable {

    private String sessionId;
    private String controlId;
    private long intervalUpdateMillis;
    private long synchServerIntervalMillis;
    private String dynamoTableName;
    private String dataSourceId;
    private String userId;
    private String startTime;
    /**
     * Expected to hold String keys and values: writeToParcel casts each key and value to String,
     * and the Parcel constructor rebuilds it as a fresh HashMap of strings.
     */
    private HashMap dataMapping;
    private boolean showNotification;

    public TrackingSession(String sessionId, String controlId, long intervalUpdateMillis, long synchServerIntervalMillis, String dynamoTableName,
                           String dataSourceId, String userId, String startTime, boolean showNotification, HashMap dataMapping) {
        this.sessionId = sessionId;
        this.controlId = controlId;
        this.intervalUpdateMillis = intervalUpdateMillis;
        this.synchServerIntervalMillis = synchServerIntervalMillis;
        this.dynamoTableName = dynamoTableName;
        this.dataSourceId = dataSourceId;
        this.userId = userId;
        this.startTime = startTime;
        this.showNotification = showNotification;
        this.dataMapping = dataMapping;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering or adding a
     * field on one side shifts every later read. The boolean comes back from a single byte, where
     * any nonzero value means true.
     */
    protected TrackingSession(Parcel in) {
        sessionId = in.readString();
        controlId = in.readString();
        intervalUpdateMillis = in.readLong();
        synchServerIntervalMillis = in.readLong();
        dynamoTableName = in.readString();
        dataSourceId = in.readString();
        userId = in.readString();
        startTime = in.readString();
        showNotification = in.readByte() != 0;
        // This is the entry count that writeToParcel writes. Each entry then follows as a key
        // string and a value string, so a count of 2 is followed by four strings.
        int dataMappingSize = in.readInt();
        HashMap tmpDataMapping = new HashMap();
        for (int i = 0; i < dataMappingSize; i++) {
            tmpDataMapping.put(in.readString(), in.readString());
        }
        dataMapping = tmpDataMapping;
    }

    public static final Creator<TrackingSession> CREATOR = new Creator<TrackingSession>() {
        @Override
        public TrackingSession createFromParcel(Parcel in) {
            return new TrackingSession(in);
        }

        @Override
        public TrackingSession[] newArray(int size) {
            return new TrackingSession[size];
        }
    };

    public String getSessionId() {
        return sessionId;
    }

    public long getIntervalUpdateMillis() {
        return intervalUpdateMillis;
    }

    public long getSynchServerIntervalMillis() {
        return synchServerIntervalMillis;
    }

    public String getDynamoTableName() {
        return dynamoTableName;
    }

    public HashMap getDataMapping() {
        return dataMapping;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    /**
     * Returns null when the intent is null or lacks the extra. Otherwise it rebuilds the session
     * from the marshalled bytes that putExtra stored.
     */
    public static TrackingSession extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        Parcel parcel = unmarshallParcel(intent.getByteArrayExtra("TRACKING_SESSION"));
        try {
            return CREATOR.createFromParcel(parcel);
        } finally {
            // Recycled even if reading throws, which returns the parcel to the pool. The built
            // session no longer needs it.
            parcel.recycle();
        }
    }

    // restores a parcel from marshalled bytes and rewinds it for reading
    private static Parcel unmarshallParcel(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds to the start so that createFromParcel reads from the first field.
        parcel.setDataPosition(0);
        return parcel;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra("TRACKING_SESSION");
    }

    /**
     * Stores the session as the raw bytes from marshall rather than as a Parcelable extra, which
     * is why the parcel can be recycled right after.
     */
    public static void putExtra(Intent intent, TrackingSession trackingSession) {
        Parcel parcel = Parcel.obtain();
        trackingSession.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent.putExtra("TRACKING_SESSION", parcel.marshall());
        parcel.recycle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(controlId);
        dest.writeLong(intervalUpdateMillis);
        dest.writeLong(synchServerIntervalMillis);
        dest.writeString(dynamoTableName);
        dest.writeString(dataSourceId);
        dest.writeString(userId);
        dest.writeString(startTime);
        dest.writeByte((byte) (showNotification ? 1 : 0));
        // The count is written before the entries so the reader knows how many key/value pairs
        // follow.
        dest.writeInt(dataMapping.size());
        for (Object entry : dataMapping.entrySet()) {
            dest.writeString((String) ((Map.Entry) entry).getKey());
            dest.writeString((String) ((Map.Entry) entry).getValue());
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getStartTime() {
        return startTime;
    }
}
