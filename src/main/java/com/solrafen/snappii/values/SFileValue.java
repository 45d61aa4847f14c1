package com.solrafen.snappii.values;

/**
 * A value backed by a file: a local path until the submit uploads it, then its URL.
 */
public class SFileValue extends SValue {
    private static final long serialVersionUID = 1L;

    protected String path;

    public SFileValue() {
    }

    public SFileValue(String controlId) {
        super(controlId);
    }

    @Override
    public SFileValue clone(String controlId) {
        return (SFileValue) super.clone(controlId);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return isEmpty() || path == null ? "" : path;
    }
}
