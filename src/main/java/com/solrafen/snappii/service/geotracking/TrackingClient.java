package com.solrafen.snappii.service.geotracking;

/**
 * What a bound client may ask of the tracking service
 */
public interface TrackingClient {

    void addCallback(ServiceCallback callback, String dataSourceId);

    boolean isTracked(String dataSourceId);

    void removeCallback(ServiceCallback callback, String dataSourceId);
}
