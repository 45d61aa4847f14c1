package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.parsers.ColorParser;

/**
 * A line that separates sections of a form ("color").
 */
public class SectionBreaker extends SnappiiButton {

    private int color = 0xFFC0C0C0;

    public SectionBreaker(Control control) {
        super(control);
    }

    public int getColor() {
        return color;
    }

    public void parseFromJson(JsonObject json) {
        if (json.has("color") && json.get("color").isJsonObject()) {
            color = ColorParser.jsonToColor(json.getAsJsonObject("color"));
        }
    }
}
