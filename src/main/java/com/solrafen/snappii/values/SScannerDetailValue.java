package com.solrafen.snappii.values;

/**
 * A scanned QR code shown in detail: its content and, for a coupon, the server's coupon text.
 */
public class SScannerDetailValue extends SValue {
    private static final long serialVersionUID = 1L;

    private String content;
    private String coupon;
    private boolean notShowActions;
    private boolean useFrontCamera;

    public SScannerDetailValue() {
    }

    @Override
    public SScannerDetailValue clone(String controlId) {
        return (SScannerDetailValue) super.clone(controlId);
    }

    public String getContent() {
        return content;
    }

    public String getCoupon() {
        return coupon;
    }

    @Override
    public String getTextValue() {
        return content != null ? content : "";
    }

    public boolean isNotShowActions() {
        return notShowActions;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setNotShowActions(boolean notShowActions) {
        this.notShowActions = notShowActions;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }
}
