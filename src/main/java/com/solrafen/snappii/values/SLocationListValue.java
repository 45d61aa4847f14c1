package com.solrafen.snappii.values;

/**
 * The points a map button shows.
 */
public class SLocationListValue extends SDataSetValue<SLocationValue> {
    private static final long serialVersionUID = 1L;

    public SLocationListValue(String controlId) {
        super(controlId);
    }

    @Override
    public SLocationListValue clone(String controlId) {
        return (SLocationListValue) super.clone(controlId);
    }
}
