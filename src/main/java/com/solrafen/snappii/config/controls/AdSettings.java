/*
 * Reads banner ad settings from a control's JSON and yields either a filled settings object or
 * null.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.lang3.StringUtils;

public class AdSettings {

    private boolean showFixedBannerAd;
    private String fixedPosition;
    private String adUnitId;

    /**
     * The three keys are read only when all are present, and the banner shows only when
     * showFixedBannerAd reads as "1". The result is null whenever the ad unit id is missing, empty
     * or whitespace, which includes any case where a key is absent.
     */
    public static AdSettings parse(JsonObject jSnappiiControl) {
        AdSettings settings = new AdSettings();

        JsonElement jShowFixedBannerAd = jSnappiiControl.get("showFixedBannerAd");
        JsonElement jFixedPosition = jSnappiiControl.get("fixedPosition");
        JsonElement jAdUnitId = jSnappiiControl.get("adUnitId");

        if (jShowFixedBannerAd != null && jFixedPosition != null && jAdUnitId != null) {
            settings.showFixedBannerAd =  "1".equals(jShowFixedBannerAd.getAsString()) ;
            settings.fixedPosition = jFixedPosition.getAsString();
            settings.adUnitId = jAdUnitId.getAsString();
        }
        return StringUtils.isBlank(settings.adUnitId) ? null : settings;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getFixedPosition() {
        return fixedPosition;
    }

    public boolean isShowFixedBannerAd() {
        return showFixedBannerAd;
    }
}
