package com.solrafen.snappii.values;

import java.math.BigDecimal;

/**
 * A number kept as its text ("12.5"); empty when the text is blank.
 */
public class SNumericValue extends SValue {
    private static final long serialVersionUID = 1L;

    public SNumericValue() {
    }

    public SNumericValue(String controlId) {
        super(controlId);
    }

    public static SNumericValue createEmpty() {
        SNumericValue value = new SNumericValue();
        value.setEmpty(true);
        return value;
    }

    /**
     * Reads a number from text that may carry grouping or a currency sign ("$1,250.5").
     *
     * @return null when the text holds no number
     */
    public static BigDecimal parse(String text) {
        if (text == null) {
            return null;
        }
        String cleaned = text.trim().replaceAll("[^0-9.eE+-]", "");
        if (cleaned.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(cleaned);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public SNumericValue clone(String controlId) {
        return (SNumericValue) super.clone(controlId);
    }

    /**
     * @return the number, zero when empty or not a number
     */
    public BigDecimal decimalValue() {
        BigDecimal value = isEmpty() ? null : parse(getTextValue());
        return value != null ? value : BigDecimal.ZERO;
    }

    public Double doubleValue() {
        return decimalValue().doubleValue();
    }

    @Override
    public void setTextValue(String textValue) {
        super.setTextValue(textValue);
        setEmpty(textValue == null || textValue.trim().isEmpty());
    }
}
