/*
 * Runs app-load requests on a single background HandlerThread and reports each result as a sticky
 * EventBus message. startService places the request in the intent extras. onStartCommand reads it
 * back and queues a message, and ServiceHandler calls doLoad for each message on the worker
 * thread. Requests therefore run one at a time in arrival order. onDestroy drops queued messages
 * and stops the worker looper.
 */
package com.solrafen.snappii.application.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.AppLoader;
import com.solrafen.snappii.application.AppLoaderFactoryImpl;
import com.solrafen.snappii.application.BusMessages$AppLoadError;
import com.solrafen.snappii.application.BusMessages$AppLoadedMessage;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * A {@link Service} that loads the app on a separate handler thread.
 */
public class AppLoaderService extends Service {
    private static final String TAG = AppLoaderService.class.getSimpleName();

    /**
     * Serves both as the handler message code and as the notification id cancelled on every start.
     */
    private static final int MSG_SERV_LOAD_APP = 100;

    private ServiceHandler serviceHandler;
    private Looper handlerThreadLooper;

    public AppLoaderService() {
    }

    /**
     * Blocks the worker thread for the whole load. Any Exception thrown by load, or while posting
     * the success event, is turned into an AppLoadError event instead of leaving the thread.
     */
    private void doLoad(AppLoadRequest appLoadRequest) {
        Timber.i("Service run");
        AppLoaderFactoryImpl factory = new AppLoaderFactoryImpl();
        AppLoader appLoader = factory.create(getApplicationContext(), NewSnappiiRequestor.getSharedInstance(), appLoadRequest);

        try {
            appLoader.load();
            fireAppLoaded(appLoader.getAppModule());
        } catch (Exception e) {
            fireLoadError(appLoader, e);
        }
        Timber.i("doLoad finish");
    }

    private void fireAppLoaded(SnappiiAppModule module) {
        // Sticky posting keeps the last result for subscribers that register after the load
        // finishes.
        EventBus.getDefault().postSticky(new BusMessages$AppLoadedMessage(module));
    }

    private void fireLoadError(AppLoader appLoader, Exception e) {
        Timber.e(e);
        EventBus.getDefault().postSticky(new BusMessages$AppLoadError(appLoader.getAppModule(), appLoader.getAppModule().getAppLoadRequest(), e));
    }

    public static void startService(Activity activity, AppLoadRequest appLoadRequest) {
        Intent loaderServiceIntent = new Intent(activity.getApplicationContext(), AppLoaderService.class);
        // The request travels as an intent extra; onStartCommand reads it back with hasResult and
        // extractResult.
        AppLoadRequest.putExtra(loaderServiceIntent, appLoadRequest);
        activity.startService(loaderServiceIntent);
    }

    public static void stopService(Activity activity) {
        Intent loaderServiceIntent = new Intent(activity.getApplicationContext(), AppLoaderService.class);
        activity.stopService(loaderServiceIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread(TAG + "_Worker");
        handlerThread.start();
        handlerThreadLooper = handlerThread.getLooper();
        serviceHandler = new ServiceHandler(handlerThreadLooper);
        Timber.i("Service created");
    }

    @Override
    public void onDestroy() {
        // Pending load messages are removed first so that no queued load starts after destruction;
        // quit then ends the worker loop once the message currently running returns.
        serviceHandler.removeCallbacksAndMessages(null);
        handlerThreadLooper.quit();
        Timber.i("Service destroyed");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.cancelNotification(this, MSG_SERV_LOAD_APP);
        Timber.i("Service started");
        readFlags(flags);

        if (intent == null) {
            Timber.i("Service started with null intent. Stop.");
            // A null intent queues nothing.
            return START_NOT_STICKY;
        }

        if (AppLoadRequest.hasResult(intent)) {
            AppLoadRequest appLoadRequest = AppLoadRequest.extractResult(intent);
            Timber.i("Load app request: " + appLoadRequest);
            Message message = serviceHandler.obtainMessage();
            message.what = MSG_SERV_LOAD_APP;
            message.arg1 = startId;
            message.obj = appLoadRequest;
            // Messages are handled one after another, so a second request waits until the current
            // doLoad finishes.
            serviceHandler.sendMessage(message);
        } else {
            Timber.i("Service started with empty intent. Stop.");
        }

        // If we get killed, after returning from here, don't recreate
        // the service unless there are pending intents to deliver.
        return START_NOT_STICKY;
    }

    void readFlags(int flags) {
        // Only logs the redelivery and retry flags; they do not change how the request is handled.
        if ((flags & START_FLAG_REDELIVERY) == START_FLAG_REDELIVERY) {
            Timber.d("START_FLAG_REDELIVERY");
        }
        if ((flags & START_FLAG_RETRY) == START_FLAG_RETRY) {
            Timber.d("START_FLAG_RETRY");
        }
    }

    // Handler that receives messages from the thread

    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SERV_LOAD_APP: {
                    AppLoadRequest appLoadRequest = (AppLoadRequest) msg.obj;
                    doLoad(appLoadRequest);
                    break;
                }
                default:
                    Timber.e("Unknown command: " + msg.what);
            }
        }
    }

}
