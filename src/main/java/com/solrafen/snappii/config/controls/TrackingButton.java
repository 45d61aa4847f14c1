package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that starts geotracking: every "collectionTime" seconds the device's location is stored,
 * and every "synchTime" seconds sent to the data source, with the fields of "dataMapping" computed
 * from the form.
 */
public class TrackingButton extends StopTrackingButton {

    private int collectionTime = 60;
    private int synchTime = 300;
    private List<TrackingDataMapping> dataMapping = new ArrayList<>();
    private boolean needSubmitForm;
    private boolean showNotification = true;

    public TrackingButton(Control control) {
        super(control);
    }

    public int getCollectionTime() {
        return collectionTime;
    }

    public int getSynchTime() {
        return synchTime;
    }

    public List<TrackingDataMapping> getDataMapping() {
        return dataMapping;
    }

    public boolean isNeedSubmitForm() {
        return needSubmitForm;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    @Override
    public void fromJson(JsonObject json, Config config) {
        super.fromJson(json, config);
        if (json.has("collectionTime")) {
            collectionTime = json.get("collectionTime").getAsInt();
        }
        if (json.has("synchTime")) {
            synchTime = json.get("synchTime").getAsInt();
        }
        needSubmitForm = json.has("submitForm") && json.get("submitForm").getAsInt() == 1;
        if (json.has("showNotification")) {
            showNotification = json.get("showNotification").getAsInt() == 1;
        }
        JsonElement mapping = json.get("dataMapping");
        if (mapping != null && mapping.isJsonArray()) {
            for (JsonElement element : mapping.getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                dataMapping.add(new TrackingDataMapping(
                        item.get("fieldId").getAsString().replace("<", "").replace(">", ""),
                        item.get("formula").getAsString()));
            }
        }
    }
}
