/*
 * Switches the module's identity once app info shows an active customized app: the app ID becomes
 * that app's database ID and trial expiry follows it; otherwise both fall back to the parent app.
 */
package com.solrafen.snappii.application.live;

import android.content.Context;

import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.network.NewSnappiiRequestor;

public class CustomizedAppModule extends LiveAppModule {
    public CustomizedAppModule(Context applicationContext, NewSnappiiRequestor requestor, AppLoadRequest appLoadRequest) {
        super(applicationContext, requestor, appLoadRequest);
    }

    @Override
    public long getAppId() {
        // The cast and the chained calls rely on isCustomizedApp having already checked the info
        // and its customized app for null.
        return isCustomizedApp() ? ((CustomizedAppInfo) getAppInfo()).getCustomizedApp().getAppDbId() : getParentAppId();
    }


    public long getParentAppId() {
        return super.getAppId();
    }

    public boolean isCustomizedApp() {
        CustomizedAppInfo customizedAppInfo = (CustomizedAppInfo) getAppInfo();
        return customizedAppInfo != null && customizedAppInfo.getCustomizedApp() != null && customizedAppInfo.getCustomizedApp().isActive();
    }

    @Override
    public boolean isTrialAndExpired() {
        if (isCustomizedApp()) {
            CustomizedApp customizedApp = ((CustomizedAppInfo) getAppInfo()).getCustomizedApp();
            return customizedApp == null || (customizedApp.isExpired() && customizedApp.isTrial());
        }
        return super.isTrialAndExpired();
    }
}
