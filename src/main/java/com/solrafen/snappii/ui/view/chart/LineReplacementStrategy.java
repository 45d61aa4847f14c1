package com.solrafen.snappii.ui.view.chart;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.values.SValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values that the rates expression of a line or bar chart may name: {x}, {y} and {legend}
 */
class LineReplacementStrategy {

    protected final Map<String, String> replacements = new LinkedHashMap<>();

    private static String text(SValue value) {
        return value == null || value.isEmpty() || value.getTextValue() == null ? "" : value.getTextValue();
    }

    String getDefaultExpression() {
        return "{y}";
    }

    Map<String, String> getReplacements() {
        return replacements;
    }

    public void setLegend(String legend) {
        replacements.put("{legend}", legend == null ? "" : legend);
    }

    public void setValueX(DataType type, SValue value) {
        replacements.put("{x}", text(value));
    }

    public void setValueY(DataType type, SValue value) {
        replacements.put("{y}", text(value));
    }
}
