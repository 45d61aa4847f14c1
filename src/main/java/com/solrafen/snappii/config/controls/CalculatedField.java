package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;

/**
 * A value computed by a formula ("formula") over the form's inputs: NumberCalculatedField,
 * DatetimeCalculatedField ("dateType") or TextCalculatedField. A hidden one ("isVisible": 0) only
 * feeds other formulas and the submission; "recalculateOnSubmit" computes it again when the form is
 * submitted.
 */
public class CalculatedField extends FormInput implements HasFieldId {

    private String formula = "";
    private DataType fieldType = DataType.TEXT;
    private FieldId fieldId = FieldId.EMPTY;
    private boolean visible = true;
    private boolean recalculateOnSubmit;

    /**
     * A calculated field that is no control of the config: it computes the data-source field of
     * that id.
     */
    public CalculatedField(String fieldId) {
        super();
        setControlId(fieldId);
        this.fieldId = FieldId.fromString(fieldId);
    }

    public CalculatedField(SnappiiButton control, JsonObject json, Config config) {
        super(control);
        String controlType = json.get("controlType").getAsString();
        if ("NumberCalculatedField".equals(controlType)) {
            fieldType = DataType.NUMBER;
        } else if ("DatetimeCalculatedField".equals(controlType)) {
            JsonElement dateType = json.get("dateType");
            fieldType = dateType != null ? DataType.resolveType(dateType.getAsString()) : DataType.DATETIME;
        }
        JsonElement formula = json.get("formula");
        if (formula != null && !formula.isJsonNull()) {
            this.formula = formula.getAsString();
        }
        JsonElement fieldId = json.get("fieldId");
        if (fieldId != null && !fieldId.isJsonNull()) {
            this.fieldId = FieldId.parseFromJson(fieldId);
        }
        JsonElement visible = json.get("isVisible");
        this.visible = visible == null || !"0".equals(visible.getAsString());
        JsonElement recalculate = json.get("recalculateOnSubmit");
        recalculateOnSubmit = recalculate != null && "1".equals(recalculate.getAsString());
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public DataType getFieldType() {
        return fieldType;
    }

    public void setTypeCalculatedField(DataType fieldType) {
        this.fieldType = fieldType;
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isRecalculateOnSubmit() {
        return recalculateOnSubmit;
    }
}
