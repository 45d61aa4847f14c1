package com.solrafen.snappii.application.live;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.application.CrashReportDataMaker;
import com.solrafen.snappii.config.UserLoginInfo;

/**
 * Tags crash reports of a live app with its user, app id and versions.
 */
public class LiveCrashReportDataMaker implements CrashReportDataMaker {
    private final LiveAppModule appModule;

    public LiveCrashReportDataMaker(LiveAppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public void make() {
        UserLoginInfo userInfo = appModule.getUserCredentialsProvider().getUserInfo();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(String.valueOf(userInfo.getID()));
        crashlytics.setCustomKey("userEmail", userInfo.getEmail());
        crashlytics.setCustomKey("AppId", appModule.getAppId());
        crashlytics.setCustomKey("versionName", appModule.getVersionName());
        AppInfo appInfo = appModule.getAppInfo();
        if (appInfo != null) {
            crashlytics.setCustomKey("TemplateVersion", String.valueOf(appInfo.getVersion()));
            crashlytics.setCustomKey("iTunesVersion", String.valueOf(appInfo.getITunesVersion()));
        }
    }
}
