package com.solrafen.snappii.values;

public class SAudioValue extends SFileValue {
    private static final long serialVersionUID = 1L;

    public SAudioValue() {
    }

    public SAudioValue(String controlId) {
        super(controlId);
    }

    public static SAudioValue createEmpty() {
        SAudioValue value = new SAudioValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SAudioValue clone(String controlId) {
        return (SAudioValue) super.clone(controlId);
    }
}
