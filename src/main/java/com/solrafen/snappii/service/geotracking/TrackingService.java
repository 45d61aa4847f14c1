/*
 * Started and bound service that runs geotracking. Start intents with START, STOP or CHECK actions
 * become messages handled on a dedicated HandlerThread, which calls TrackingManager.
 * TrackingManager's Listener callbacks show or remove the foreground notification. Bound clients
 * get the service as TrackingClient through TrackingBinder to register callbacks and ask whether a
 * data source is tracked.
 */
package com.solrafen.snappii.service.geotracking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

public class TrackingService extends Service implements TrackingClient, TrackingManager.Listener {

    private final static String TAG = TrackingService.class.getName();

    /**
     * Message codes for ServiceHandler. onStartCommand uses 0 to mean no command, so none of these
     * may be 0.
     */
    private static final int START_COMMAND = 100;
    private static final int STOP_COMMAND = 200;
    private static final int CHECK_COMMAND = 300;

    private final IBinder trackingBinder = new TrackingBinder();
    private volatile Looper looper;
    private volatile ServiceHandler serviceHandler;
    private TrackingManager trackingManager;

    private Notification notification;

    public TrackingService() {
    }

    private void checkCommand() {
    }

    /**
     * The notification field guards against repeat builds; onStop clears it so the next start
     * shows it again.
     */
    private void showNotification() {
        if (notification == null) {
            String title = Utils.getApplicationName(this, getApplicationContext().getPackageName());
            String message = Utils.getLocalString("geotrackingIsTurnedOn", "Geotracking is turned on");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "com.solrafen.snappii.TRACKING";
            // Creating a channel whose id already exists does not reset the settings the user
            // chose for it.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Tracking", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Tracking service");
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder notificationBuilder = new Notification.Builder(this, channelId);
            notificationBuilder
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon);
            notification = notificationBuilder.build();
            // An ongoing notification cannot be swiped away while tracking runs.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            // Promotes the service to the foreground; stopForeground(true) in onStop and onDestroy
            // removes this notification.
            startForeground(248, notification);
        }
    }

    /**
     * Either fine or coarse location permission is enough. With neither, the session is only
     * logged and dropped.
     */
    private void startCommand(TrackingSession trackingSession) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.i("Permission denied.");
            return;
        }
        trackingManager.start(trackingSession);
    }

    private void stopCommand(String dataSourceId) {
        trackingManager.stop(dataSourceId);
    }

    @Override
    public void addCallback(ServiceCallback callback, String dataSourceId) {
        trackingManager.addCallback(dataSourceId, callback);
    }

    @Override
    public boolean isTracked(String dataSourceId) {
        return trackingManager.isTracked(dataSourceId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return trackingBinder;
    }

    /**
     * Commands and the looper handed to TrackingManager run on this background thread rather than
     * the main thread. The application context is passed so the manager does not hold the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread(TAG + "_TrackingServiceHandlerThread");
        thread.start();
        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(looper);
        trackingManager = new TrackingManager(getApplicationContext(), looper);
        trackingManager.addListener(this);
        Timber.d("Service created");
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        // Queued commands are dropped and the thread's looper stopped before the manager is torn
        // down, so no command reaches a destroyed manager.
        serviceHandler.removeCallbacksAndMessages(null);
        looper.quit();
        trackingManager.removeListener();
        trackingManager.destroy();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Timber.d("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Timber.i("onRebind");
    }

    @Override
    public void onStart() {
        showNotification();
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command and is ignored.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        Timber.d("onStartCommand");
        String intentAction = intent.getAction();
        if (intentAction == null) {
            intentAction = "";
        }
        Object extra = null;
        // type stays 0 for an unknown action or a missing extra, and then no message is sent.
        int type = 0;

        switch (intentAction) {
            case "com.solrafen.snappii.ACTION.STOP":
                if (intent.hasExtra("DATA_SOURCE_ID")) {
                    extra = intent.getStringExtra("DATA_SOURCE_ID");
                    type = STOP_COMMAND;
                } else {
                    Timber.e("Can't has dataSourceId");
                }
                break;
            case "com.solrafen.snappii.ACTION.START":
                if (TrackingSession.hasResult(intent)) {
                    extra = TrackingSession.extractResult(intent);
                    type = START_COMMAND;
                } else {
                    Timber.e("Can't has TrackingSession");
                }
                break;
            case "com.solrafen.snappii.ACTION.CHECK":
                type = CHECK_COMMAND;
                break;


        }
        if (type != 0) {
            Message msg = serviceHandler.obtainMessage();
            msg.what = type;
            msg.arg1 = startId;
            msg.obj = extra;
            serviceHandler.sendMessage(msg);
        }
        // NOT_STICKY: after being killed, the service is not recreated until something starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onStop() {
        stopForeground(true);
        notification = null;
    }

    @Override
    public void onTrimMemory(int level) {
        Timber.d("onTrimMemory");
        super.onTrimMemory(level);
    }

    @Override
    public void removeCallback(ServiceCallback callback, String dataSourceId) {
        trackingManager.removeCallback(dataSourceId, callback);
    }

    /**
     * Bound clients reach the service only through the TrackingClient interface.
     */
    public class TrackingBinder extends Binder {
        public TrackingClient getService() {
            return TrackingService.this;
        }
    }

    /**
     * Runs on the HandlerThread's looper and dispatches on msg.what; unknown codes are only
     * logged.
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_COMMAND) {
                startCommand((TrackingSession) msg.obj);
            } else if (msg.what == STOP_COMMAND) {
                stopCommand((String) msg.obj);
            } else if (msg.what == CHECK_COMMAND) {
                checkCommand();
            } else {
                Timber.e("Unknown command: " + msg.what);
            }
        }
    }
}
