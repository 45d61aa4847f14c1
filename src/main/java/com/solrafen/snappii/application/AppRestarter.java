package com.solrafen.snappii.application;

import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.ui.activities.SplashActivity;

/**
 * Intents that load the app again from the splash screen, in a new task.
 */
public class AppRestarter {
    private final Context context;

    public AppRestarter(Context context) {
        this.context = context;
    }

    public Intent forceStart(Context from, AppLoadRequest request) {
        Intent intent = new Intent(from, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppLoadRequest.putExtra(intent, request);
        return intent;
    }

    public Intent getRestartIntent(SnappiiAppModule appModule) {
        return forceStart(context, appModule.getAppLoadRequest());
    }
}
