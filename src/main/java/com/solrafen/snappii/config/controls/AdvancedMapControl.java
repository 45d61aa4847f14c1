/*
 * Builds a map control from JSON: its location field, pin icon options, annotation popup size, the
 * controls inside each annotation, and optional tracking. fromJson lets the base class parse first
 * and then fills these fields, parsing the nested annotation controls one by one through
 * ControlParser with the same gson and config. Fields whose keys are absent keep their defaults,
 * which are null for most strings and 0 for sizes. listRepresentationControlId is the only value
 * set from outside, through its setter.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ControlParser;

import java.util.ArrayList;
import java.util.List;

public class AdvancedMapControl extends AdvancedControlBase {

    private int annotationHeight;

    private String annotationViewTitle;

    private int annotationWidth;

    private String listRepresentationControlId;

    private String locationFieldId;

    private String pinIcon;

    private String pinIconField;

    /**
     * A raw List holding the Control objects returned by ControlParser; it stays null when the
     * JSON has no annotationView object.
     */
    private List annotationControls;

    /**
     * Becomes true only in fromJson when a "tracking" key exists, and trackingSettings is non-null
     * in exactly that case.
     */
    private boolean enableTracking = false;

    private TrackingSettings trackingSettings;

    public AdvancedMapControl(Control source) {
        super(source);
    }

    public List getAnnotationControls() {
        return annotationControls;
    }

    public int getAnnotationHeight() {
        return annotationHeight;
    }

    public String getAnnotationViewTitle() {
        return annotationViewTitle;
    }

    public int getAnnotationWidth() {
        return annotationWidth;
    }

    public String getListRepresentationControlId() {
        return listRepresentationControlId;
    }

    public String getLocationFieldId() {
        return locationFieldId;
    }

    public String getPinIcon() {
        return pinIcon;
    }

    public String getPinIconField() {
        return pinIconField;
    }

    public TrackingSettings getTrackingSettings() {
        return trackingSettings;
    }

    public boolean isEnableTracking() {
        return enableTracking;
    }

    public void setListRepresentationControlId(String listRepresentationControlId) {
        this.listRepresentationControlId = listRepresentationControlId;
    }

    @Override
    public void fromJson(JsonObject o, Config config, Gson gson) {
        super.fromJson(o, config, gson);

        // A missing title becomes "" rather than null.
        annotationViewTitle = o.has("annotationViewTitle") ?
                o.get("annotationViewTitle").getAsString() : "";

        if(o.get("locationFieldId") != null)
            locationFieldId = o.get("locationFieldId").getAsString();
        if(o.get("differentMapPinsIcon") != null)
            pinIcon = o.get("differentMapPinsIcon").getAsString();
        if(o.get("mapPinsImageFieldId") != null)
            pinIconField = o.get("mapPinsImageFieldId").getAsString();
        // Both absence and an explicit JSON null are checked, because getAsJsonObject cannot be
        // applied to a JSON null.
        if(o.get("annotationView") != null && !o.get("annotationView").isJsonNull()) {
            JsonObject annotation = o.get("annotationView").getAsJsonObject();
            if (annotation.get("cellHeight") != null)
                annotationHeight = annotation.get("cellHeight").getAsInt();
            if (annotation.get("cellWidth") != null)
                annotationWidth = annotation.get("cellWidth").getAsInt();

            // cellControls has no presence check, so it is required whenever annotationView is
            // given. A new list is built here, so a second fromJson call replaces the old controls
            // instead of appending to them.
            JsonArray controlsArray = annotation.get("cellControls").getAsJsonArray();
            annotationControls = new ArrayList();
            for (int i = 0; i < controlsArray.size(); i++) {
                // Each array element must be a JSON object. The controls are added in array order,
                // and the shared gson and config let nested controls be parsed against the same
                // configuration.
                annotationControls.add(ControlParser.parse(controlsArray.get(i).getAsJsonObject(), gson, config));
            }
        }

        if (o.has("tracking")) {
            // The key's presence alone enables tracking; the values inside it are read by
            // TrackingSettings.fromJson.
            enableTracking = true;
            JsonObject trackingJson = o.get("tracking").getAsJsonObject();
            trackingSettings = new TrackingSettings();
            trackingSettings.fromJson(trackingJson);
        }
    }
}
