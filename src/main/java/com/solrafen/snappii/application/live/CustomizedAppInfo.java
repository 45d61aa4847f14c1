/*
 * App info that may carry a customized app; fromJson reads it from the "info" object nested in a
 * response, using the loaders' date pattern.
 */
package com.solrafen.snappii.application.live;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.application.AppInfo;

@Keep
public class CustomizedAppInfo extends AppInfo {

    private CustomizedApp customizedApp;

    public static CustomizedAppInfo fromJson(String json) {
        // Only the nested "info" object is mapped; top-level fields of the response are ignored.
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("info");

        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z")
                .serializeNulls()
                .create().fromJson(jsonObject, CustomizedAppInfo.class);
    }

    public CustomizedApp getCustomizedApp() {
        return customizedApp;
    }
}
