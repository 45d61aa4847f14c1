package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A number input stepped with plus and minus buttons between "minValue" and "maxValue".
 */
public class CountInput extends TextInput {

    private int minValue;
    private int maxValue = Integer.MAX_VALUE;

    public CountInput(SnappiiButton control, JsonObject json) {
        super(control, json);
        setDataType(DataType.NUMBER);
        JsonElement min = json.get("minValue");
        if (min != null && !min.isJsonNull()) {
            minValue = min.getAsInt();
        }
        JsonElement max = json.get("maxValue");
        if (max != null && !max.isJsonNull()) {
            maxValue = max.getAsInt();
        }
    }

    public int getMinValue() {
        return minValue;
    }

    @Override
    public int getMaxValue() {
        return maxValue;
    }
}
