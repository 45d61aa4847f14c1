/*
 * Tracks one session's device location through the fused location provider and stores each
 * reported fix as a database record. startTracking builds a high-accuracy request at the session's
 * interval and records the last known location at once. It then registers this object both as the
 * update listener on the given looper and as the callback for the registration result. A failed
 * registration or a thrown exception is reported through RequestLocationCallback, keyed by the
 * session's data source id. stopTracking removes the listener only while the task is marked
 * running.
 */
package com.solrafen.snappii.service.geotracking;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.solrafen.snappii.database.orm.GeotrackingLocationHelper;
import com.solrafen.snappii.database.orm.GeotrackingLocationRecord;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import timber.log.Timber;

class TrackingTask implements ResultCallback, LocationListener {
    /**
     * Held weakly so that a pending location callback does not keep the context alive. Once the
     * context is collected, incoming fixes are dropped.
     */
    private final WeakReference contextWeakReference;
    private final TrackingSession trackingSession;
    private final RequestLocationCallback requestLocationCallback;
    /**
     * Set before the request is made and cleared only by stopTracking, so it stays true even when
     * registration reports an error.
     */
    private boolean isRunning = false;

    TrackingTask(Context context, TrackingSession trackingSession, RequestLocationCallback callback) {
        contextWeakReference = new WeakReference<>(context);
        this.trackingSession = trackingSession;
        this.requestLocationCallback = callback;
    }

    /*package*/ String getDataSourceId() {
        return trackingSession.getDataSourceId();
    }

    String getSessionId() {
        return trackingSession.getSessionId();
    }

    String getStartTime() {
        return trackingSession.getStartTime();
    }

    long getSynchServerIntervalMillis() {
        return trackingSession.getSynchServerIntervalMillis();
    }

    boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onLocationChanged(Location location) {
        Context context;
        // Each fix is written with a new helper that is closed afterwards. A null context or a
        // null location writes nothing; getLastLocation can return null.
        if ((context = (Context) contextWeakReference.get()) == null) {
            return;
        }
        if (location == null) {
            return;
        }

        GeotrackingLocationHelper locationHelper = new GeotrackingLocationHelper(context);
        try {
            GeotrackingLocationRecord record = new GeotrackingLocationRecord();
            record.setSessionId(trackingSession.getSessionId());
            record.setDynamoTableName(trackingSession.getDynamoTableName());
            record.setUserId(trackingSession.getUserId());
            record.setDataSourceId(trackingSession.getDataSourceId());
            // Each record copies the session's table, user, data source and mapping, so the
            // synchronizer can later upload it to the right table with the mapped attributes.
            record.setDataMapping(trackingSession.getDataMapping());
            record.setSpeed(location.getSpeed());
            record.setLatitude(location.getLatitude());
            record.setLongitude(location.getLongitude());
            record.setAccuracy(location.getAccuracy());
            record.setUtcTime(location.getTime());
            locationHelper.insert(record);

        } catch (SQLException e) {
            // A failed insert is logged and that fix is lost, but tracking continues.
            Timber.e(e, "Cannot write to database");
        } finally {
            locationHelper.close();
        }
        locationHelper.close();
    }

    @Override
    public void onResult(Result result) {
        // The registration result arrives through the raw Result interface and is cast to Status,
        // the type that requestLocationUpdates produces.
        onResult((Status) result);
    }

    public void onResult(Status status) {
        if (status.isSuccess()) {
            return;
        }
        // Only a failed registration reaches the owner, reported as a stop with the status
        // message.
        requestLocationCallback.onStop(getDataSourceId(), status.getStatusMessage());
    }

    void startTracking(GoogleApiClient googleApiClient, Looper looper) {
        isRunning = true;
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setFastestInterval(trackingSession.getIntervalUpdateMillis())
                .setInterval(trackingSession.getIntervalUpdateMillis());
        try {
            FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
            Location lastLocation = fusedLocationProviderApi.getLastLocation(googleApiClient);
            // Stores the last known fix right away, when there is one, so a record exists before
            // the first update arrives.
            onLocationChanged(lastLocation);
            fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, this, looper).setResultCallback(this);
        } catch (
                Exception e) {
            // Exceptions from reading the last location or registering go to onError instead of
            // propagating to the caller.
            requestLocationCallback.onError(e, getDataSourceId());
        }
    }

    void stopTracking(GoogleApiClient googleApiClient) {
        if (isRunning) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            isRunning = false;
        }
    }

    interface RequestLocationCallback {
        void onError(Exception e, String dataSourceId);

        void onStop(String dataSourceId, String message);
    }
}
