package com.solrafen.snappii.application.live;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.network.NewSnappiiRequestor;

import timber.log.Timber;

/**
 * The module of an app installed from the store: its store version is the installed version name.
 */
public class LiveAppModule extends SnappiiAppModule {
    public LiveAppModule(Context applicationContext, NewSnappiiRequestor requestor, AppLoadRequest appLoadRequest) {
        super(applicationContext, requestor, appLoadRequest);
    }

    public String getVersionName() {
        Context context = getApplicationContext();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return "";
        }
    }

    @Override
    public void updateAppInfo() {
        try {
            new LiveAppInfoLoader(this).loadAppInfo();
        } catch (Exception e) {
            Timber.e(e, "updateAppInfo");
        }
    }
}
