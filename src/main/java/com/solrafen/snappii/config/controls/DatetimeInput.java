package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.interfaces.HasDefaultValueByFormula;

/**
 * A date and/or time input ("dateType": date, time, datetime or fulltime); "default" is a start
 * value or formula.
 */
public class DatetimeInput extends LoginSignUpInput implements HasFieldId, HasDefaultValueByFormula {

    private FieldId fieldId = FieldId.EMPTY;
    private DataType format = DataType.DATETIME;
    private String defaultValue = "";

    public DatetimeInput() {
        super();
    }

    public DatetimeInput(SnappiiButton control, JsonObject json) {
        super(control, json);
        JsonElement dateType = json.get("dateType");
        if (dateType != null && !dateType.isJsonNull()) {
            format = DataType.resolveType(dateType.getAsString());
        }
        JsonElement defaultValue = json.get("default");
        if (defaultValue != null && !defaultValue.isJsonNull()) {
            this.defaultValue = defaultValue.getAsString();
        }
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public DataType getFormat() {
        return format;
    }

    public void setFormat(DataType format) {
        this.format = format;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }
}
