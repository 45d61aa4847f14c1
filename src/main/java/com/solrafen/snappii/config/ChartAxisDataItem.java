package com.solrafen.snappii.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.parsers.ColorParser;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.Aggregates;
import com.solrafen.snappii.utils.ChartUtils;

/**
 * One data series of a chart ("dataItems"): data-source fields of its x and y values ("fieldIdX",
 * "fieldIdY"), its title, line color, line and marker types, and an aggregate of the y values per x
 * value ("aggregateFunction": sum, count, avg, min, max).
 */
public class ChartAxisDataItem {

    private String fieldIdX = "";
    private String fieldIdY = "";
    private String dataTitle = "";
    private int lineColor = 0xFF3F51B5;
    private ChartUtils.ChartLineType lineType;
    private ChartUtils.ChartMarkerType markerType;
    private Aggregates aggregates;

    public static ChartAxisDataItem parseFromJson(JsonObject json) {
        ChartAxisDataItem item = new ChartAxisDataItem();
        item.fieldIdX = json.get("fieldIdX").getAsString().replace("<", "").replace(">", "");
        item.fieldIdY = json.get("fieldIdY").getAsString().replace("<", "").replace(">", "");
        JsonElement title = json.get("title");
        if (title != null && !title.isJsonNull()) {
            item.dataTitle = title.getAsString();
        }
        if (json.has("lineColor") && json.get("lineColor").isJsonObject()) {
            item.lineColor = ColorParser.jsonToColor(json.getAsJsonObject("lineColor"));
        }
        item.lineType = ChartControl.parseEnum(ChartUtils.ChartLineType.class, json.get("lineType"), ChartUtils.ChartLineType.SOLID);
        item.markerType = ChartControl.parseEnum(ChartUtils.ChartMarkerType.class, json.get("markerType"), ChartUtils.ChartMarkerType.NONE);
        JsonElement function = json.get("aggregateFunction");
        if (function != null && !function.isJsonNull() && !function.getAsString().isEmpty()) {
            item.aggregates = new Aggregates();
            item.aggregates.addAggregateFunction(AggregateFunction.fromString(function.getAsString() + ":" + item.fieldIdY));
        }
        return item;
    }

    public String getFieldIdX() {
        return fieldIdX;
    }

    public String getFieldIdY() {
        return fieldIdY;
    }

    public String getDataTitle() {
        return dataTitle;
    }

    public int getLineColor() {
        return lineColor;
    }

    public ChartUtils.ChartLineType getLineType() {
        return lineType;
    }

    public ChartUtils.ChartMarkerType getMarkerType() {
        return markerType;
    }

    /**
     * The aggregate of the y values, null when the series shows the values themselves.
     */
    public Aggregates getAggregates() {
        return aggregates;
    }
}
