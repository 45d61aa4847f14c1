package com.solrafen.snappii.config.controls;

/**
 * Fills a data-source field ("fieldId") of each tracked location with a formula ("formula") over
 * the form.
 */
public class TrackingDataMapping {

    private String fieldId = "";
    private String formula = "";

    public TrackingDataMapping(String fieldId, String formula) {
        this.fieldId = fieldId;
        this.formula = formula;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFormula() {
        return formula;
    }
}
