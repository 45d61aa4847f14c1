package com.solrafen.snappii.application;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The server's description of the app: its template version and the version of the app in the
 * store. Read by Gson from the app info response.
 */
@Keep
public class AppInfo {
    private String version;
    @SerializedName("iTunesVersion")
    private String iTunesVersion;
    private IAP iap;

    public IAP getIap() {
        return iap;
    }

    public String getITunesVersion() {
        return iTunesVersion;
    }

    public String getVersion() {
        return version;
    }

    /**
     * In-app purchase trial state that a server may report for the app.
     */
    @Keep
    public static class IAP {
        private boolean active;
        private boolean trialExpired;

        public boolean isActive() {
            return active;
        }

        public boolean isTrialExpired() {
            return trialExpired;
        }
    }
}
