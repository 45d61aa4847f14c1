/*
 * Describes a yes/no form input shown either as two labelled buttons or as a checkbox with images.
 * The JSON constructor first lets LoginSignUpInput parse the shared data. parseFromJson then sets
 * the type, reads the labels or the images depending on that type, and then reads the stored
 * yes/no values and the payment field type. All string fields start as "", so the pair not used by
 * the chosen type stays empty rather than null.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.FieldId;

public class BooleanInput extends LoginSignUpInput implements HasFieldId, HasPaymentField {

    //default string values for the yes and no buttons
    private String yesLabel = "";
    private String noLabel = "";

    private String yesValue = "";
    private String noValue = "";

    private String noImage = "";
    private String yesImage = "";

    private FieldId fieldId = FieldId.EMPTY;

    /**
     * Holds this literal marker until the JSON constructor replaces it with the result of
     * PaymentField.parseFromJson.
     */
    private String paymentFieldType = "_dontuse_";

    /**
     * Starts as DEFAULT, so a JSON without "booleanInputType" is read as the labelled-button form.
     */
    private BooleanInputType type = BooleanInputType.DEFAULT;

    public BooleanInput() {
        super();
    }

    public BooleanInput(SnappiiButton paramsObject, JsonObject json) {
        super(paramsObject, json);
        parseFromJson(json);
    }

    private void parseFromJson(JsonObject json) {
        JsonElement type = json.get("booleanInputType"); // default|checkbox
        if (type != null) {
            // The type must be set before the switch so that the switch reads the right pair of
            // keys.
            setType(type.getAsString());
        }
        // Only the pair for the chosen type is read. For example, "checkbox" reads yesImage and
        // noImage and leaves both labels as "". Those keys have no presence checks, so they are
        // required for their type.
        switch (getType()) {
            case CHECKBOX:
                setYesImage(json.get("yesImage").getAsString());
                setNoImage(json.get("noImage").getAsString());
                break;
            case DEFAULT:
                setYesLabel(json.get("yesLabel").getAsString());
                setNoLabel(json.get("noLabel").getAsString());
                break;
        }
        // Read for both types, with no presence checks, so yesValue and noValue must always be
        // present.
        setYesValue(json.get("yesValue").getAsString());
        setNoValue(json.get("noValue").getAsString());
        setPaymentFieldType(PaymentField.parseFromJson(json));
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public String getNoImage() {
        return noImage;
    }

    public String getNoLabel() {
        return noLabel;
    }

    public String getNoValue() {
        return noValue;
    }

    @Override
    public String getPaymentFieldType() {
        return paymentFieldType;
    }

    public BooleanInputType getType() {
        return type;
    }

    public String getYesImage() {
        return yesImage;
    }

    public String getYesLabel() {
        return yesLabel;
    }

    public String getYesValue() {
        return yesValue;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public void setNoImage(String noImage) {
        this.noImage = noImage;
    }

    public void setNoLabel(String noLabel) {
        this.noLabel = noLabel;
    }

    public void setNoValue(String noValue) {
        this.noValue = noValue;
    }

    public void setPaymentFieldType(String paymentFieldType) {
        this.paymentFieldType = paymentFieldType;
    }

    public void setType(String type) {
        // Matching is exact and case-sensitive. An unrecognised string such as "Checkbox" or
        // "toggle" leaves the current type unchanged.
        if (type.equals("default")) {
            this.type = BooleanInputType.DEFAULT;
        } else if (type.equals("checkbox")) {
            this.type = BooleanInputType.CHECKBOX;
        }
    }

    public void setYesImage(String yesImage) {
        this.yesImage = yesImage;
    }

    public void setYesLabel(String yesLabel) {
        this.yesLabel = yesLabel;
    }

    public void setYesValue(String yesValue) {
        this.yesValue = yesValue;
    }

    /**
     * Selects which JSON keys parseFromJson reads: DEFAULT uses the label pair and CHECKBOX uses
     * the image pair.
     */
    public enum BooleanInputType {
        DEFAULT, CHECKBOX
    }
}
