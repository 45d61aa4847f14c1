package com.solrafen.snappii.service.geotracking;

/**
 * Told when tracking of a data source starts or stops
 */
public interface ServiceCallback {

    void onStateChanged(boolean webTrackingEnabled);
}
