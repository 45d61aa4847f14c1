/*
 * Tags Firebase Crashlytics reports with who runs which app. It records the user's ID, email and
 * name, the module's app ID and whether it is a customized app. When app info is present it adds
 * the template and store versions and the customized app's flags, and it always adds the branch.
 * Values are read at the moment make() is called, so calling it again after the info changes
 * overwrites the keys.
 */
package com.solrafen.snappii.application.live;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.CrashReportDataMaker;
import com.solrafen.snappii.config.UserLoginInfo;

public class CustomizableCrashReportDataMaker implements CrashReportDataMaker {

    private final CustomizedAppModule appModule;
    private final AppLoadRequest appLoadRequest;
    private final CustomizedAppInfo customizedAppInfo;

    public CustomizableCrashReportDataMaker(CustomizedAppModule appModule, AppLoadRequest appLoadRequest, CustomizedAppInfo customizedAppInfo) {
        this.appModule = appModule;
        this.appLoadRequest = appLoadRequest;
        this.customizedAppInfo = customizedAppInfo;
    }

    @Override
    public void make() {
//    1. pass app and user data to Crashlytics
        UserLoginInfo userInfo = appModule.getUserCredentialsProvider().getUserInfo();
        // userInfo is used without a null check, so the credentials provider must hold a user
        // before make() runs.
        String userEmail = userInfo.getEmail();
        String userName = userInfo.getName();
        String userId = String.valueOf(userInfo.getID());

        // The module's app ID is the customized app's own ID when one is active, otherwise the
        // parent's.
        FirebaseCrashlytics.getInstance().setCustomKey("AppId", appModule.getAppId());
        FirebaseCrashlytics.getInstance().setCustomKey("isCustomizedApp", appModule.isCustomizedApp());
        FirebaseCrashlytics.getInstance().setUserId(userId);
        FirebaseCrashlytics.getInstance().setCustomKey("userEmail", userEmail);
        FirebaseCrashlytics.getInstance().setCustomKey("userName", userName);

//        2. send information about template, branch and customized app
        if (customizedAppInfo != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("TemplateVersion", customizedAppInfo.getVersion());
            FirebaseCrashlytics.getInstance().setCustomKey("iTunesVersion", customizedAppInfo.getITunesVersion());

            CustomizedApp customizedApp = customizedAppInfo.getCustomizedApp();
            if (customizedApp != null) {
                // Values pass through String.valueOf, so a null expiration date or user type is
                // reported as "null" rather than skipped.
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedAppDbId", String.valueOf(customizedApp.getAppDbId()));
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedIsActive", String.valueOf(customizedApp.isActive()));
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedIsExpired", String.valueOf(customizedApp.isExpired()));
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedIsOwner", String.valueOf(customizedApp.isOwner()));
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedIsTrial", String.valueOf(customizedApp.isTrial()));
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedExpirationDate", String.valueOf(customizedApp.getExpirationDate()));
                FirebaseCrashlytics.getInstance().setCustomKey("UserType", String.valueOf(customizedApp.getUserType()));

                customizedApp.getDevelopmentApp();
                customizedApp.getProductionApp();
            }
        }
        // Any branch value other than 2 is labelled Development.
        String branch = appLoadRequest.getBranch() == 2 ? "Production" : "Development";
        FirebaseCrashlytics.getInstance().setCustomKey("Branch", branch);
    }
}
