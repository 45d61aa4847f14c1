/*
 * Loads app info for a customized app: the request uses the parent app's ID, and the JSON is read
 * and written as CustomizedAppInfo with a fixed date pattern.
 */
package com.solrafen.snappii.application.live;

import com.google.gson.GsonBuilder;
import com.solrafen.snappii.application.AppInfo;

public class CustomAppInfoLoader extends AbstractLiveAppInfoLoader {
    public CustomAppInfoLoader(CustomizedAppModule appModule) {
        super(appModule);
    }

    @Override
    protected CustomizedAppInfo fromJson(String json) {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z")
                .serializeNulls()
                .create().fromJson(json, CustomizedAppInfo.class);
    }

    @Override
    long getAppId() {
        // The parent ID is used because the module's own getAppId depends on the very info this
        // loader fetches.
        return getCustomizedAppModule().getParentAppId();
    }


    protected CustomizedAppModule getCustomizedAppModule() {
        return (CustomizedAppModule) super.getAppModule();
    }

    @Override
    protected String toJson(AppInfo appInfo) {
        // The cast assumes the info came from this loader's fromJson; any other AppInfo subtype
        // throws ClassCastException.
        return toJson((CustomizedAppInfo) appInfo);
    }

    protected String toJson(CustomizedAppInfo appInfo) {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z")
                .create().toJson(appInfo);
    }

}
