package com.solrafen.snappii.application.location;

import com.google.android.gms.location.LocationRequest;

public class LocationProviderSettings {

    public static final LocationProviderSettings DEFAULT = new LocationProviderSettings(
            LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 60000, 10000, 5 * 60000, 3);

    private final int requestAccuracy;
    private final long requestUpdateInterval;
    private final long requestFastestUpdateInterval;
    private final long requestMaxUpdateInterval;
    private final long requestRetryCount;

    public LocationProviderSettings(int requestAccuracy, long requestUpdateInterval, long requestFastestUpdateInterval,
                                    long requestMaxUpdateInterval, long requestRetryCount) {
        this.requestAccuracy = requestAccuracy;
        this.requestUpdateInterval = requestUpdateInterval;
        this.requestFastestUpdateInterval = requestFastestUpdateInterval;
        this.requestMaxUpdateInterval = requestMaxUpdateInterval;
        this.requestRetryCount = requestRetryCount;
    }

    public int getRequestAccuracy() {
        return requestAccuracy;
    }

    public long getRequestFastestUpdateInterval() {
        return requestFastestUpdateInterval;
    }

    public long getRequestMaxUpdateInterval() {
        return requestMaxUpdateInterval;
    }

    public long getRequestRetryCount() {
        return requestRetryCount;
    }

    public long getRequestUpdateInterval() {
        return requestUpdateInterval;
    }
}
