package com.solrafen.snappii.values;

/**
 * A photo, a drawing or a button's image: path of the image, text of the button.
 */
public class SImageValue extends SFileValue {
    private static final long serialVersionUID = 1L;

    public SImageValue() {
    }

    public SImageValue(String controlId) {
        super(controlId);
    }

    public static SImageValue createEmpty() {
        SImageValue value = new SImageValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SImageValue clone(String controlId) {
        return (SImageValue) super.clone(controlId);
    }
}
