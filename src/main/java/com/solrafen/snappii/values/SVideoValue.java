package com.solrafen.snappii.values;

public class SVideoValue extends SFileValue {
    private static final long serialVersionUID = 1L;

    private String thumbnail;

    public SVideoValue() {
    }

    public SVideoValue(String controlId) {
        super(controlId);
    }

    public static SVideoValue createEmpty() {
        SVideoValue value = new SVideoValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SVideoValue clone(String controlId) {
        return (SVideoValue) super.clone(controlId);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
