package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.interfaces.HasDefaultValueByFormula;

/**
 * A text input: its data type ("dataType": text, number, currency, email, phone, zip, ssn, password,
 * website, custom), a maximum ("maxValue": characters for text, value for numbers), a default value
 * or formula ("default"), and for a scrollable input its growth ("autoExtension", "maxHeight").
 */
public class TextInput extends LoginSignUpInput implements HasFieldId, HasDefaultValueByFormula, HasPaymentField {

    private FieldId fieldId = FieldId.EMPTY;
    private DataType dataType = DataType.TEXT;
    private int maxValue;
    private String defaultValue = "";
    private boolean scrollable;
    private boolean autoExtension;
    private double maxHeight;
    private boolean showSpeechToText;
    private String paymentFieldType = PaymentField.DONT_USE;

    public TextInput() {
        super();
    }

    public TextInput(SnappiiButton control, JsonObject json) {
        super(control, json);
        JsonElement dataType = json.get("dataType");
        if (dataType != null && !dataType.isJsonNull()) {
            this.dataType = DataType.resolveType(dataType.getAsString());
        }
        JsonElement maxValue = json.get("maxValue");
        if (maxValue != null && !maxValue.isJsonNull() && !maxValue.getAsString().isEmpty()) {
            this.maxValue = maxValue.getAsInt();
        }
        JsonElement defaultValue = json.get("default");
        if (defaultValue != null && !defaultValue.isJsonNull()) {
            this.defaultValue = defaultValue.getAsString();
        }
        autoExtension = isOne(json.get("autoExtension"));
        JsonElement maxHeight = json.get("maxHeight");
        if (maxHeight != null && !maxHeight.isJsonNull()) {
            this.maxHeight = maxHeight.getAsDouble();
        }
        showSpeechToText = isOne(json.get("showSpeechToText"));
        paymentFieldType = PaymentField.parseFromJson(json);
    }

    static boolean isOne(JsonElement element) {
        return element != null && !element.isJsonNull() && "1".equals(element.getAsString());
    }

    @Override
    public String getPaymentFieldType() {
        return paymentFieldType;
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getMaxValue() {
        return maxValue;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * A scrollable input that grows with its text, up to getMaxHeight().
     */
    public boolean getAutoExtension() {
        return autoExtension;
    }

    public double getMaxHeight() {
        return maxHeight;
    }

    public boolean isShowSpeechToText() {
        return showSpeechToText;
    }
}
