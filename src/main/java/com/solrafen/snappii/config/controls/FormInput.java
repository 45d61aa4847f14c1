package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.ui.validation.Validation;

import java.util.ArrayList;
import java.util.List;

/**
 * A control that takes the user's input in a form: it may be required, carries its validations,
 * help instructions, place holder and input theme, the parameter name it is submitted under, and
 * whether a data-source item fills it.
 */
public abstract class FormInput extends SnappiiButton {

    private boolean required;
    private boolean enableAutoFill = true;
    private boolean saveInputHistory;
    private transient List<Validation> validations = new ArrayList<>();
    private transient Instructions instructions;
    private String placeHolder = "";
    private transient String inputThemeName;
    private String parameterName;
    private int order;

    public FormInput() {
        super();
    }

    public FormInput(Control control) {
        super(control);
    }

    /**
     * Reads the keys that every input shares: "required", "saveInputHistory", "enableAutoFill",
     * "parameterName", "order", "inputTheme" and "instructions".
     */
    public static void parseFromJson(JsonObject json, FormInput formInput) {
        formInput.required = isOne(json.get("required"));
        formInput.saveInputHistory = isOne(json.get("saveInputHistory"));
        if (json.has("enableAutoFill")) {
            formInput.setEnableAutoFill(isOne(json.get("enableAutoFill")));
        }
        JsonElement parameterName = json.get("parameterName");
        if (parameterName != null && !parameterName.isJsonNull()) {
            formInput.parameterName = parameterName.getAsString();
        }
        JsonElement order = json.get("order");
        if (order != null && !order.isJsonNull()) {
            formInput.order = order.getAsInt();
        }
        JsonElement inputTheme = json.get("inputTheme");
        if (inputTheme != null && !inputTheme.isJsonNull()) {
            formInput.inputThemeName = inputTheme.getAsString();
        }
        JsonElement instructions = json.get("instructions");
        if (instructions != null && instructions.isJsonObject()) {
            formInput.instructions = Instructions.parseFromJson(instructions.getAsJsonObject());
        }
    }

    private static boolean isOne(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return false;
        }
        String value = element.getAsString();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * False when the input starts empty rather than taking the value of the edited data-source item.
     */
    public boolean isEnableAutoFill() {
        return enableAutoFill;
    }

    public void setEnableAutoFill(boolean enableAutoFill) {
        this.enableAutoFill = enableAutoFill;
    }

    public boolean isSaveInputHistory() {
        return saveInputHistory;
    }

    public List<Validation> getValidations() {
        return validations;
    }

    public Instructions getInstructions() {
        return instructions;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public String getInputThemeName() {
        return inputThemeName;
    }

    /**
     * The name the value is submitted under; the control's name when none is given.
     */
    public String getParameterName() {
        return parameterName != null ? parameterName : getName();
    }

    public int getOrder() {
        return order;
    }
}
