package com.solrafen.snappii.values;

/**
 * A scanned bar or QR code: its data as text, the image of the code as path.
 */
public class SCodeValue extends SImageValue {
    private static final long serialVersionUID = 1L;

    private boolean qrCode;

    public SCodeValue() {
    }

    public SCodeValue(String controlId) {
        super(controlId);
    }

    public static SCodeValue createEmpty() {
        SCodeValue value = new SCodeValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SCodeValue clone(String controlId) {
        return (SCodeValue) super.clone(controlId);
    }

    public boolean isQrCode() {
        return qrCode;
    }

    public void setQrCode(boolean qrCode) {
        this.qrCode = qrCode;
    }

    @Override
    public String toString() {
        return isEmpty() ? "" : getTextValue();
    }
}
