package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * Maps an input of a table selection form ("inputFieldId") to the data-source field of the selected
 * rows ("fieldId") and the field it is submitted to ("submitFieldId").
 */
public class TableSelectionDataMapping extends DataMapping {

    private String submitFieldId = "";

    public TableSelectionDataMapping(String inputFieldId, String fieldId, String submitFieldId) {
        super(inputFieldId, fieldId);
        this.submitFieldId = submitFieldId;
    }

    public String getSubmitFieldId() {
        return submitFieldId;
    }

    public static TableSelectionDataMapping parseFromJson(JsonObject json) {
        String fieldId = json.has("fieldId") ? json.get("fieldId").getAsString().replace("<", "").replace(">", "") : "";
        String submitFieldId = json.has("submitFieldId") ? json.get("submitFieldId").getAsString().replace("<", "").replace(">", "") : fieldId;
        return new TableSelectionDataMapping(json.get("inputFieldId").getAsString(), fieldId, submitFieldId);
    }
}
