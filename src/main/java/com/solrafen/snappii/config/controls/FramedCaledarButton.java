package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * A calendar framed in a form ("frameType" framedView): the parser hands it the whole control
 * JSON, whose "control" object holds the calendar; its value is a date range whose start and end
 * default to the formulas "startFormula" and "endFormula".
 */
public class FramedCaledarButton extends CalendarButton {

    private String startFormula;
    private String endFormula;

    public FramedCaledarButton(Control control) {
        super(control);
    }

    @Override
    public void fromJson(JsonObject json, Config config, Gson gson) {
        JsonObject calendar = json.has("control") ? json.getAsJsonObject("control") : json;
        super.fromJson(calendar, config, gson);
        startFormula = formula(json, calendar, "startFormula");
        endFormula = formula(json, calendar, "endFormula");
    }

    private static String formula(JsonObject json, JsonObject calendar, String key) {
        JsonElement element = json.has(key) ? json.get(key) : calendar.get(key);
        return element != null && !element.isJsonNull() ? element.getAsString() : null;
    }

    public String getStartFormula() {
        return startFormula;
    }

    public String getEndFormula() {
        return endFormula;
    }
}
