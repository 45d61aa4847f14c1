package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * How a map of tracked devices ("tracking") shows them: refreshed every "refreshRate" seconds,
 * with their routes ("enableRoutes") in different colors ("differentColors").
 */
public class TrackingSettings {

    private int refreshRate = 30;
    private boolean enableRoutes;
    private boolean differentColors;

    public int getRefreshRate() {
        return refreshRate;
    }

    public boolean isEnableRoutes() {
        return enableRoutes;
    }

    public boolean isDifferentColors() {
        return differentColors;
    }

    public void fromJson(JsonObject json) {
        if (json.has("refreshRate")) {
            refreshRate = json.get("refreshRate").getAsInt();
        }
        enableRoutes = json.has("enableRoutes") && json.get("enableRoutes").getAsInt() == 1;
        differentColors = json.has("differentColors") && json.get("differentColors").getAsInt() == 1;
    }
}
