/*
 * Splash screen base that waits for the app to load, using sticky EventBus messages. It registers
 * for events in onResume and unregisters in onPause, so sticky events posted while it was paused
 * are delivered on return. A load error or update request is removed from the bus as soon as it is
 * handled. A successful load is passed to onAppLoaded only after the splash has been visible for
 * at least one second, through a delayed handler message. On a fresh start, onPostCreate checks
 * Google Play services before calling onInitialized.
 */
package com.solrafen.snappii.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.system.Os;
import android.system.OsConstants;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.BusMessages$AppLoadError;
import com.solrafen.snappii.application.BusMessages$AppLoadedMessage;
import com.solrafen.snappii.application.BusMessages$AppUpdateRequest;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.exceptions.CustomizableAppBlockedException;
import com.solrafen.snappii.application.exceptions.NewVersionAvailableException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class BaseSplashScreen extends AppCompatActivity {
    /**
     * Holds the activity only through a WeakReference, and onDestroy removes its pending messages,
     * so a delayed load message never reaches a destroyed screen.
     */
    private final SplashScreenDelayHandler delayHandler = new SplashScreenDelayHandler(this);
    private long startTime;

    public static boolean checkGooglePlayServices(final Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            Dialog errorDialog;
            if (googleAPI.isUserResolvableError(result)) {
                // The user can resolve this error, so Play services supplies the dialog, using
                // request code 9000.
                errorDialog = googleAPI.getErrorDialog(activity, result, 9000);
            } else {
                errorDialog = new AlertDialog.Builder(activity)
                        .setMessage("Can not load Google play services.")
                        .setTitle("Error")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }

                        }).create();
            }

            // Dismissing either dialog finishes the activity, so a failed check always closes the
            // splash screen.
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });

            errorDialog.show();

            return false;
        }
        return true;
    }

    protected abstract void onAppLoaded(SnappiiAppModule appModule);

    protected abstract void onInitialized();

    /**
     * Left empty, so the back key is ignored while loading.
     */
    public void onBackPressed() {
    }

    public void onCreate(Bundle savedInstanceState) {
        Timber.i("onCreate");
        super.onCreate(savedInstanceState);
        startTime = System.nanoTime();
        try {
            Os.prctl(OsConstants.PR_SET_DUMPABLE, 1, 0, 0, 0);
        } catch (Exception e) {
            Timber.e(e);
        }
        // Clears sticky events left from earlier runs, so this screen only reacts to load results
        // posted after it was created.
        EventBus.getDefault().removeAllStickyEvents();
    }

    protected void onDestroy() {
        Timber.v("onDestroy");
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$AppLoadError errorMessage) {
        EventBus.getDefault().removeStickyEvent(errorMessage);
        onAppLoadError(errorMessage.appModule, errorMessage.appLoadRequest, errorMessage.exception);
    }

    protected abstract void onAppLoadError(SnappiiAppModule appModule, AppLoadRequest appLoadRequest, Exception exception);

    /**
     * Checks known failures in order: blocked customizable app, disabled user, disabled app, then
     * new version. Any other exception falls back to its own message, which may be null.
     */
    protected String getLoadingErrorMessage(Throwable exception) {
        if (exception instanceof CustomizableAppBlockedException) {
            return getResources().getString(R.string.invitedUserAccountExpired);
        } else if (SnappiiApiExceptionHelper.isUserDisabledException(exception)) {
            return getResources().getString(R.string.CommandExceptionCode21);
        } else if (SnappiiApiExceptionHelper.isAppDisabledException(exception)) {
            return getResources().getString(R.string.CommandExceptionCode22);
        } else if (exception instanceof NewVersionAvailableException) {
            return getResources().getString(R.string.updateAvailableMessage);
        } else {
            return exception.getMessage();
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$AppLoadedMessage loadedMessage) {
        // Enforces a one-second minimum splash time. For example, 300 ms elapsed gives a 700 ms
        // delay, and 1.5 s elapsed gives no delay.
        long elapsed = System.nanoTime() - startTime;
        long requiredTime = TimeUnit.SECONDS.toNanos(1);
        long delay = elapsed > requiredTime ? 0 : TimeUnit.NANOSECONDS.toMillis(requiredTime - elapsed);

        Message msg = new Message();
        msg.what = 1;
        msg.obj = loadedMessage.appModule;
        // The sticky message is left on the bus here. A pause and resume re-delivers it, and
        // removing what=1 first keeps only one pending delivery.
        delayHandler.removeMessages(1);
        delayHandler.sendMessageDelayed(msg, delay);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$AppUpdateRequest updateRequest) {
        EventBus.getDefault().removeStickyEvent(updateRequest);
        new AlertDialog.Builder(this)
                .setMessage("Update available")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        throw null;
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        throw null;
                    }
                }).create().show();
    }

    protected void onNewIntent(Intent intent) {
        Timber.v("onNewIntent " + intent);
        super.onNewIntent(intent);
    }

    protected void onPause() {
        Timber.v("onPause");
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A restored instance skips the Play services check and onInitialized, so initialization
        // runs once per fresh launch.
        if (savedInstanceState != null) {
            return;
        }
        if (checkGooglePlayServices(this)) {
            onInitialized();
        }
    }

    protected void onResume() {
        Timber.v("onResume");
        super.onResume();
        EventBus.getDefault().register(this);
    }

    protected void onStop() {
        Timber.v("onStop");
        super.onStop();
    }

    private static class SplashScreenDelayHandler extends Handler {
        private final WeakReference<BaseSplashScreen> activity;

        private SplashScreenDelayHandler(BaseSplashScreen activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseSplashScreen activity = this.activity.get();
            if (activity != null) {
                if (msg.what == 1) {
                    // The sticky load message is removed only at delivery, just before onAppLoaded
                    // receives the module.
                    EventBus.getDefault().removeStickyEvent(BusMessages$AppLoadedMessage.class);
                    activity.onAppLoaded((SnappiiAppModule) msg.obj);
                }
            }
            return;
        }
    }
}
