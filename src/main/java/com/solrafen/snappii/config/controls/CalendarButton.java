package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * A calendar of the items of a data source ("CalendarTab", "CalendarButton"): each item is an
 * event with the title, description, start and end of the fields "eventTitleFieldId",
 * "eventDescFieldId", "eventStartFieldId" and "eventEndFieldId"; "viewMode" (month, week, day) is
 * the mode it opens in.
 */
public class CalendarButton extends AdvancedControlBase {

    private String eventTitleFieldId;
    private String eventDescFieldId;
    private String eventStartFieldId;
    private String eventEndFieldId;
    private String calendarViewMode = "";

    public CalendarButton(Control control) {
        super(control);
    }

    @Override
    public void fromJson(JsonObject json, Config config, Gson gson) {
        super.fromJson(json, config, gson);
        eventTitleFieldId = fieldId(json, "eventTitleFieldId");
        eventDescFieldId = fieldId(json, "eventDescFieldId");
        eventStartFieldId = fieldId(json, "eventStartFieldId");
        eventEndFieldId = fieldId(json, "eventEndFieldId");
        JsonElement viewMode = json.get("viewMode");
        if (viewMode != null && !viewMode.isJsonNull()) {
            calendarViewMode = viewMode.getAsString();
        }
    }

    /**
     * The calendar's first mode ("viewMode": month, week or day), else the frame's view mode.
     */
    @Override
    public String getViewMode() {
        return calendarViewMode.isEmpty() ? super.getViewMode() : calendarViewMode;
    }

    // null when the config names no field (EventItemTransformer leaves such a description empty)
    private static String fieldId(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && !element.isJsonNull() ? element.getAsString().replace("<", "").replace(">", "") : null;
    }

    public String getEventTitleFieldId() {
        return eventTitleFieldId;
    }

    public String getEventDescFieldId() {
        return eventDescFieldId;
    }

    public String getEventStartFieldId() {
        return eventStartFieldId;
    }

    public String getEventEndFieldId() {
        return eventEndFieldId;
    }
}
