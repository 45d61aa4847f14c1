package com.solrafen.snappii.values;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The value of one control of a form. Kept in an SFormValue by control id, cloned into views,
 * saved with the form (Java serialization) and sent on submit (SValueToJsonFactory, toJson).
 * The empty flag is set by the code that fills the value; setTextValue does not change it.
 */
public class SValue implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    protected String controlId;
    protected String textValue = "";
    protected boolean isEmpty = false;
    private boolean enabled = true;
    private boolean visible = true;
    private Boolean isDefault = null;
    private transient SFormValue parentValue;

    public SValue() {
    }

    public SValue(String controlId) {
        this.controlId = controlId;
    }

    public static SValue createEmpty() {
        SValue value = new SValue();
        value.setEmpty(true);
        return value;
    }

    public SValue clone(String controlId) {
        try {
            SValue value = (SValue) super.clone();
            value.controlId = controlId;
            return value;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getControlId() {
        return controlId;
    }

    public SFormValue getParentValue() {
        return parentValue;
    }

    public String getTextValue() {
        return textValue != null ? textValue : "";
    }

    /**
     * @return null while neither a default (formula or device) value nor the user has set it
     */
    public Boolean isDefault() {
        return isDefault;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setParentValue(SFormValue parentValue) {
        this.parentValue = parentValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The value as one JSON object of a server request (serverRequest action, JSON parameters).
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("controlId", controlId);
        json.put("value", toString());
        return json;
    }

    /**
     * The value as the text sent to a data source field or a server parameter: "" when empty.
     */
    @Override
    public String toString() {
        return isEmpty() ? "" : getTextValue();
    }
}
