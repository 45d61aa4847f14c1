/*
 * Runs location tracking tasks, one per data source, over a shared Google API client, and keeps a
 * repeating alarm that makes LocationSenderService upload locations. start(session) registers a
 * task in TrackingTaskUpdater and then either starts tracking or connects the client; onConnected
 * then starts every registered task. The upload alarm uses the shortest interval any started task
 * asked for. Stopping a task sends "actionClose" for its session, and stopping the last one
 * cancels the alarm and tells the Listener.
 */
package com.solrafen.snappii.service.geotracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.Map;

import timber.log.Timber;

class TrackingManager implements TrackingTask.RequestLocationCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final Looper looper;
    private final Handler uiHandler;
    /**
     * Held weakly so the manager does not keep the context alive; methods that need it skip their
     * work once it has been cleared.
     */
    private final WeakReference contextWeakReference;
    private GoogleApiClient googleApiClient;
    private TrackingTaskUpdater trackingTaskUpdater;

    private long synchServerIntervalMillis = 0L;
    private PendingIntent intentSendingToServer;
    private Listener listener;

    TrackingManager(Context context, Looper looper) {
        this.contextWeakReference = new WeakReference(context);
        this.looper = looper;
        // Main-thread handler shared with TrackingTaskUpdater; destroy drops its pending messages.
        this.uiHandler = new Handler(Looper.getMainLooper());

        trackingTaskUpdater = new TrackingTaskUpdater(uiHandler);

        // The client is built unconnected; start() connects it on first use.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * The listener is told on every call, even when only a connection is requested. Running tasks
     * are skipped, so onConnected can safely call this for every task.
     */
    private void start(TrackingTask trackingTask) {
        if (listener != null) {
            listener.onStart();
        }
        if (googleApiClient.isConnected()) {
            if (!trackingTask.isRunning()) {
                trackingTask.startTracking(googleApiClient, looper);
                startSendingToServer(trackingTask.getSynchServerIntervalMillis());
            }
        } else {
            Timber.d("No client connected. Requesting connection.");
            // When the connection succeeds, onConnected starts every registered task, this one
            // included.
            googleApiClient.connect();
        }
    }

    /**
     * Keeps one alarm and replaces it only for a shorter interval. Example: with 60,000 ms set,
     * 30,000 reschedules at 30,000, while 120,000 returns early.
     */
    private void startSendingToServer(long synchServerIntervalMillis) {
        Context context = (Context) contextWeakReference.get();
        if (context == null) {
            return;
        }
        if (intentSendingToServer != null) {
            if (synchServerIntervalMillis >= this.synchServerIntervalMillis) {
                return;
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(intentSendingToServer);
            intentSendingToServer.cancel();
        }

        this.synchServerIntervalMillis = synchServerIntervalMillis;

        Intent intentService = new Intent(context, LocationSenderService.class);
        intentService.setAction("actionWrite");
        // Fixed request code 0 with the same intent, so the manager owns one upload PendingIntent.
        intentSendingToServer = PendingIntent.getService(context, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is now, so an upload runs at once and then every interval.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), this.synchServerIntervalMillis, intentSendingToServer);
    }

    private void stop(TrackingTask trackingTask) {
        trackingTask.stopTracking(googleApiClient);
        trackingTaskUpdater.removeTask(trackingTask.getDataSourceId());

        Context context = (Context) contextWeakReference.get();
        if (context != null) {
            Intent intent = new Intent(context, LocationSenderService.class);
            intent.setAction("actionClose");
            intent.putExtra("sessionId", trackingTask.getSessionId());
            intent.putExtra("startTime", trackingTask.getStartTime());
            // Sent as a String; LocationSenderService parses it back with Integer.parseInt.
            intent.putExtra("dataSourceId", trackingTask.getDataSourceId());
            context.startService(intent);
        }

        // The alarm and listener are left alone until no tracked data source remains.
        if (trackingTaskUpdater.hasNoTasks()) {
            stopSendingToServer();
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    private void stopSendingToServer() {
        Context context = (Context) contextWeakReference.get();
        if (context != null && intentSendingToServer != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(intentSendingToServer);
            intentSendingToServer.cancel();
            // Clearing the field lets the next startSendingToServer schedule afresh instead of
            // comparing against a cancelled interval.
            intentSendingToServer = null;
        }
    }

    void addCallback(String dataSourceId, ServiceCallback callback) {
        trackingTaskUpdater.registerCallback(dataSourceId, callback);
    }

    public void addListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks are unregistered before disconnecting, so the client reports nothing further to
     * this manager.
     */
    void destroy() {
        trackingTaskUpdater.clearCallbacks();
        trackingTaskUpdater.clearTasks();
        uiHandler.removeCallbacksAndMessages(null);
        stopSendingToServer();
        if (googleApiClient != null) {
            googleApiClient.unregisterConnectionCallbacks(this);
            googleApiClient.unregisterConnectionFailedListener(this);
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    boolean isTracked(String dataSourceId) {
        return trackingTaskUpdater.containsTask(dataSourceId);
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        Timber.d("Connected to Google Play Services");
        Map<String, TrackingTask> tasks = trackingTaskUpdater.getTasks();
        for (TrackingTask task : tasks.values()) {
            start(task);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Timber.d("Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        Map<String, TrackingTask> tasks = trackingTaskUpdater.getTasks();
        for (TrackingTask task : tasks.values()) {
            stop(task);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Timber.d("Connection suspended");
        googleApiClient.connect();
    }

    @Override
    public void onError(Exception e, String dataSourceId) {
        Timber.e(e);
    }

    @Override
    public void onStop(String dataSourceId, String error) {
        Timber.e("Error adding the LocationApi: " + error);
        stop(dataSourceId);
    }

    void removeCallback(String dataSourceId, ServiceCallback callback) {
        trackingTaskUpdater.unregisterCallback(dataSourceId, callback);
    }

    /**
     * Clears the listener; the return value is always null.
     */
    public Listener removeListener() {
        this.listener = null;
        return null;
    }

    /**
     * A data source that already has a task is ignored, so repeated start requests do not
     * duplicate tracking.
     */
    void start(TrackingSession trackingSession) {
        String dataSourceId = trackingSession.getDataSourceId();
        if (!trackingTaskUpdater.containsTask(dataSourceId)) {
            TrackingTask task = new TrackingTask((Context) contextWeakReference.get(), trackingSession, this);
            trackingTaskUpdater.addTask(task);
            start(task);
        }
    }

    /**
     * Unknown ids are ignored.
     */
    void stop(String dataSourceId) {
        TrackingTask trackingTask = trackingTaskUpdater.getTask(dataSourceId);
        if (trackingTask != null) {
            stop(trackingTask);
        }
    }

    /**
     * onStart comes on every start attempt; onStop comes only when the last task is removed.
     */
    interface Listener{
        void onStart();

        void onStop();
    }
}
