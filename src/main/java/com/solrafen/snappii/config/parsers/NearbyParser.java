package com.solrafen.snappii.config.parsers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.MapButton;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.utils.Utils;

/**
 * Builds the map of a Map tab or MapButton: it takes the id of the tab or button, which gets a
 * new one and opens the map. The map shows the location in the field "locationFieldId" of the
 * shown item (pin text "pinFieldId"), else "latitude"/"longitude" ("address" as pin text).
 */
public abstract class NearbyParser {

    public static SnappiiButton parse(JsonObject json, SnappiiButton control, String controlId, String title,
                                      String locationFieldId, Config config) {
        MapButton map = new MapButton(controlId);
        control.setControlId(Utils.guid());
        map.setControlType(ControlType.FULL_SCREEN);
        map.setTitle(title != null ? title : control.getTitle());
        map.setName(control.getName());
        if (locationFieldId != null) {
            map.setLocationFieldId(locationFieldId.replace("<", "").replace(">", ""));
        }
        JsonElement pinFieldId = json.get("pinFieldId");
        if (pinFieldId != null && !pinFieldId.isJsonNull()) {
            map.setPinFieldId(pinFieldId.getAsString().replace("<", "").replace(">", ""));
        }
        if (json.has("latitude") && json.has("longitude")) {
            map.setLatitude(json.get("latitude").getAsDouble());
            map.setLongitude(json.get("longitude").getAsDouble());
        }
        JsonElement address = json.get("address");
        if (address != null && !address.isJsonNull()) {
            map.setAddress(address.getAsString());
        }
        return map;
    }
}
