package com.solrafen.snappii.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.controls.DataType;

/**
 * An axis of a chart ("axisX", "axisY"): the type of its values ("type": text, number, date,
 * datetime...), its title ("title", shown when "showTitle" is 1) and, for a value axis, a fixed
 * range ("startValue", "endValue") or one that shifts with the data ("shifting").
 */
public class ChartAxis {

    private DataType typeAxis = DataType.TEXT;
    private String titleAxis = "";
    private boolean titleVisible;
    private boolean shiftingAxis;
    private String startValueAxis;
    private String endValueAxis;

    public static ChartAxis parseFromJson(JsonObject json) {
        ChartAxis axis = new ChartAxis();
        if (json == null) {
            return axis;
        }
        JsonElement type = json.get("type");
        if (type != null && !type.isJsonNull()) {
            axis.typeAxis = DataType.resolveType(type.getAsString());
        }
        JsonElement title = json.get("title");
        if (title != null && !title.isJsonNull()) {
            axis.titleAxis = title.getAsString();
        }
        axis.titleVisible = json.has("showTitle") && json.get("showTitle").getAsInt() == 1;
        axis.shiftingAxis = json.has("shifting") && json.get("shifting").getAsInt() == 1;
        JsonElement start = json.get("startValue");
        if (start != null && !start.isJsonNull()) {
            axis.startValueAxis = start.getAsString();
        }
        JsonElement end = json.get("endValue");
        if (end != null && !end.isJsonNull()) {
            axis.endValueAxis = end.getAsString();
        }
        return axis;
    }

    public DataType getTypeAxis() {
        return typeAxis;
    }

    public String getTitleAxis() {
        return titleAxis;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public boolean isShiftingAxis() {
        return shiftingAxis;
    }

    public String getStartValueAxis() {
        return startValueAxis;
    }

    public String getEndValueAxis() {
        return endValueAxis;
    }
}
