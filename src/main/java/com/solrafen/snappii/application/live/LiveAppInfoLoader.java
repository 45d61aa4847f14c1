/*
 * Loads plain app info for a live app using the module's app ID, reading the JSON as AppInfo and
 * writing it back with a fixed date pattern.
 */
package com.solrafen.snappii.application.live;

import com.google.gson.GsonBuilder;
import com.solrafen.snappii.application.AppInfo;

public class LiveAppInfoLoader extends AbstractLiveAppInfoLoader {

    public LiveAppInfoLoader(LiveAppModule appModule) {
        super(appModule);
    }

    @Override
    protected AppInfo fromJson(String json) {
        // Unlike toJson, parsing sets no date pattern, so Gson's default date handling applies
        // here.
        return new GsonBuilder()
                .serializeNulls()
                .create().fromJson(json, AppInfo.class);
    }

    @Override
    long getAppId() {
        return getAppModule().getAppId();
    }


    @Override
    protected String toJson(AppInfo appInfo) {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z")
                .create().toJson(appInfo);
    }

}
