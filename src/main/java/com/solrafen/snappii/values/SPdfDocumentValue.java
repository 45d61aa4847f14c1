package com.solrafen.snappii.values;

/**
 * A PDF attached through a document input, possibly edited in the PDF editor.
 */
public class SPdfDocumentValue extends SPdfDocumentValueBase {
    private static final long serialVersionUID = 1L;

    public SPdfDocumentValue() {
    }

    public SPdfDocumentValue(String controlId) {
        super(controlId);
    }

    public static SPdfDocumentValue createEmpty() {
        SPdfDocumentValue value = new SPdfDocumentValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SPdfDocumentValue clone(String controlId) {
        return (SPdfDocumentValue) super.clone(controlId);
    }
}
