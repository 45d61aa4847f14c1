package com.solrafen.snappii.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.submit.Submitter;

import timber.log.Timber;

/**
 * Sends the queued (offline or failed) submissions, one start at a time, on its worker thread.
 */
public class OfflineSubmitService extends IntentService {

    public OfflineSubmitService() {
        super(OfflineSubmitService.class.getSimpleName());
    }

    public static String getOfflineSubmitIntentAction(Context context) {
        return context.getPackageName() + ".OFFLINE_SUBMIT";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            int sent = Submitter.submitUnfinished(getApplicationContext());
            Timber.i("Offline submissions sent: %d", sent);
        } catch (Exception e) {
            Timber.e(e, "Offline submit");
        }
    }
}
