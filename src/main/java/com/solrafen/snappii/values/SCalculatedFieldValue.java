package com.solrafen.snappii.values;

/**
 * The value of a data-source calculated field of type "datasourceitem" (filled by its view).
 */
public class SCalculatedFieldValue extends SValue {
    private static final long serialVersionUID = 1L;

    public SCalculatedFieldValue() {
        setEmpty(true);
    }

    @Override
    public SCalculatedFieldValue clone(String controlId) {
        return (SCalculatedFieldValue) super.clone(controlId);
    }
}
