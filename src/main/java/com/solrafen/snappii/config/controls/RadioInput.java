package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;

/**
 * One radio button of a group ("groupId"): it stands for "value" and may start checked ("checked").
 */
public class RadioInput extends FormInput implements HasFieldId {

    private String groupId = "";
    private String value = "";
    private boolean checked;
    private String yesImage = "";
    private String noImage = "";
    private FieldId fieldId = FieldId.EMPTY;

    public RadioInput(SnappiiButton control, JsonObject json, Config config) {
        super(control);
        groupId = getString(json, "groupId", groupId);
        value = getString(json, "value", value);
        checked = "1".equals(getString(json, "checked", "0"));
        yesImage = getString(json, "yesImage", yesImage);
        noImage = getString(json, "noImage", noImage);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getYesImage() {
        return yesImage;
    }

    public String getNoImage() {
        return noImage;
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    static String getString(JsonObject json, String key, String defaultValue) {
        JsonElement element = json.get(key);
        return element != null && !element.isJsonNull() ? element.getAsString() : defaultValue;
    }
}
