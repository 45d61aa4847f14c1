package com.solrafen.snappii.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.service.AppLoaderService;

import timber.log.Timber;

/**
 * Loads the app (the request of its intent, else this installed app's production branch) and
 * opens the main screen, or shows why the app can't be loaded.
 */
public class SplashActivity extends BaseSplashScreen {

    private AppLoadRequest getLoadRequest() {
        if (AppLoadRequest.hasResult(getIntent())) {
            return AppLoadRequest.extractResult(getIntent());
        }
        return new AppLoadRequest(getResources().getInteger(R.integer.app_db_id), 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
    }

    @Override
    protected void onAppLoaded(SnappiiAppModule appModule) {
        Timber.i("App loaded");
        SnappiiApplication.getInstance().setAppModule(appModule);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, TabBottomAppActivity.class);
        intent.setFlags(0);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onAppLoadError(SnappiiAppModule appModule, AppLoadRequest appLoadRequest, Exception exception) {
        Timber.e(exception, "App load error");
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getLoadingErrorMessage(exception))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .show();
    }

    @Override
    protected void onInitialized() {
        AppLoaderService.startService(this, getLoadRequest());
    }
}
