package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;

/**
 * Holds the value of a group of radio inputs ("groupId", by default its control id): the value of
 * the checked one, stored in "fieldId". It has no view of its own (INVISIBLE: the layout skips it).
 */
public class RadioGroup extends FormInput implements HasFieldId {

    private String groupId = "";
    private FieldId fieldId = FieldId.EMPTY;

    public RadioGroup(SnappiiButton control, JsonObject json, Config config) {
        super(control);
        setControlType(ControlType.INVISIBLE);
        groupId = RadioInput.getString(json, "groupId", control.getControlId());
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }
}
