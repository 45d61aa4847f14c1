package com.solrafen.snappii.ui.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: hands the start intent (and its data, e.g. a shared document) to the splash
 * screen, which loads the app.
 */
public class StartActivity extends BaseStartActivity {
    @Override
    protected void handleIntent(Intent intent, Bundle savedInstanceState) {
        Intent splash = new Intent(intent);
        splash.setClass(this, SplashActivity.class);
        splash.setFlags(0);
        startActivity(splash);
        finish();
    }
}
