/*
 * Holds the app's navigation layout: which navigation style to use, whether user info is shown,
 * and an optional header image URL. The values are read from the "navigationSettings" object of
 * the main config through Gson, or built as defaults when that key is absent.
 */
package com.solrafen.snappii.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class NavigationSettings implements Serializable {

    /**
     * Allowed values for navigationType.
     */
    public static final int BOTTOM_TAB = 0;
    public static final int SIDE_NAVIGATION = 1;
    private static final long serialVersionUID = -6725358004157405847L;
    private int navigationType;
    private boolean showUserInfo;
    private String headerImageUrl;

    /**
     * Defaults are bottom tabs, no user info and no header image.
     */
    private static NavigationSettings makeDefaultNavigationSettings() {
        NavigationSettings settings = new NavigationSettings();
        settings.setNavigationType(BOTTOM_TAB);
        settings.setShowUserInfo(false);
        settings.setHeaderImageUrl(null);
        return settings;
    }

    /**
     * Defaults are returned only when the key is missing. When it is present, Gson fills the
     * fields by name, so fields missing from the object keep their Java defaults (0, which is
     * BOTTOM_TAB, false and null). A value that is not an object makes getAsJsonObject throw.
     */
    public static NavigationSettings fromJson(JsonObject pMainObject, Gson pGson) {
        if (!pMainObject.has("navigationSettings")) {
            return makeDefaultNavigationSettings();
        }

        JsonObject ns = pMainObject.get("navigationSettings").getAsJsonObject();

        return pGson.fromJson(ns, NavigationSettings.class);
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public int getNavigationType() {
        return navigationType;
    }

    public void setNavigationType(int navigationType) {
        this.navigationType = navigationType;
    }

    /**
     * The getter's name differs from the field; Gson matches on the field name showUserInfo.
     */
    public boolean isShowSideNavigationUserInfo() {
        return showUserInfo;
    }

    public void setShowUserInfo(boolean showUserInfo) {
        this.showUserInfo = showUserInfo;
    }
}
