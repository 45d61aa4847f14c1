/*
 * Entry activity that hands its launch intent, and any later intent, to the subclass's
 * handleIntent. It finishes immediately when a launcher MAIN intent arrives on top of an existing
 * task while the app config is already loaded.
 */
package com.solrafen.snappii.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.SnappiiApplication;

import timber.log.Timber;

public abstract class BaseStartActivity extends AppCompatActivity {
    private void handleIntentInternal(Intent intent, Bundle savedInstanceState) {
        Timber.i("StartActivity created");
        if (shouldSkipLaunch()) {
            Timber.i("Skip launch");
            return;
        }
        handleIntent(intent, savedInstanceState);
    }

    protected void handleIntent(Intent intent, Bundle savedInstanceState) {}

    /**
     * Final, so every launch goes through the skip check before handleIntent.
     */
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntentInternal(getIntent(), savedInstanceState);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents bypass the skip check and arrive with a null saved state.
        handleIntent(intent, null);
    }

    protected boolean shouldSkipLaunch() {
        // Skipping needs all five conditions: not the task root, the launcher category, an action
        // of ACTION_MAIN, and a loaded config. Any one failing lets the launch proceed.
        if (isTaskRoot() || !getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) || getIntent().getAction() == null || !getIntent().getAction().equals(Intent.ACTION_MAIN) || SnappiiApplication.getConfig() == null) {
            return false;
        }
        finish();
        return true;
    }
}
