package com.solrafen.snappii.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.submit.Submitter;

import timber.log.Timber;

/**
 * Submits the config's auto-update form (an invisible form with auto submission) in the
 * background when the app comes back from the background.
 */
public class ShadowSubmitService extends IntentService {

    public ShadowSubmitService() {
        super(ShadowSubmitService.class.getSimpleName());
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, ShadowSubmitService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Config config = SnappiiApplication.getConfig();
        if (config == null || config.getAutoUpdateFormId() == null) {
            return;
        }
        try {
            Submitter.submitInvisibleForm(getApplicationContext(), config.getAutoUpdateFormId());
        } catch (Exception e) {
            Timber.e(e, "Auto update form submit");
        }
    }
}
