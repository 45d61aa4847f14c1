package com.solrafen.snappii.values;

/**
 * A yes/no input. Its text is the control's yes or no label (or "true"/"false" without labels);
 * toString gives "true"/"false", as a boolean field of a data source keeps it.
 */
public class SBooleanValue extends SValue {
    private static final long serialVersionUID = 1L;

    private boolean checked;
    private String yesValue;
    private String noValue;

    public SBooleanValue() {
    }

    public SBooleanValue(String controlId) {
        super(controlId);
    }

    public static SBooleanValue createEmpty() {
        SBooleanValue value = new SBooleanValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SBooleanValue clone(String controlId) {
        return (SBooleanValue) super.clone(controlId);
    }

    public String getNoValue() {
        return noValue;
    }

    @Override
    public String getTextValue() {
        String label = checked ? yesValue : noValue;
        return label != null && !label.isEmpty() ? label : String.valueOf(checked);
    }

    public String getYesValue() {
        return yesValue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setNoValue(String noValue) {
        this.noValue = noValue;
    }

    /**
     * Reads "true"/"1"/"yes" or the yes label as checked.
     */
    @Override
    public void setTextValue(String textValue) {
        super.setTextValue(textValue);
        String text = textValue != null ? textValue.trim() : "";
        checked = "true".equalsIgnoreCase(text) || "1".equals(text) || "yes".equalsIgnoreCase(text)
                || (yesValue != null && !yesValue.isEmpty() && yesValue.equals(text));
    }

    public void setYesValue(String yesValue) {
        this.yesValue = yesValue;
    }

    @Override
    public String toString() {
        return isEmpty() ? "" : String.valueOf(checked);
    }
}
