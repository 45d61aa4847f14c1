package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * Maps a form input or formula ("inputFieldId") to a data-source field ("fieldId").
 */
public class DataMapping {

    private String inputFieldId = "";
    private String fieldId = "";

    public DataMapping(String inputFieldId, String fieldId) {
        this.inputFieldId = inputFieldId;
        this.fieldId = fieldId;
    }

    public String getInputFieldId() {
        return inputFieldId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public static DataMapping parseFromJson(JsonObject json) {
        return new DataMapping(json.get("inputFieldId").getAsString(),
                json.get("fieldId").getAsString().replace("<", "").replace(">", ""));
    }
}
