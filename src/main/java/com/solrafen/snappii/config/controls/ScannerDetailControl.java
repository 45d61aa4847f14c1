package com.solrafen.snappii.config.controls;

/**
 * Shows a scanned QR code or coupon, or a fixed one of a QRCode tab ("qrCodeContent",
 * "qrCodeImageUrl").
 */
public class ScannerDetailControl extends SnappiiButton {

    private String qrCodeContent = "";
    private String qrCodeImageUrl = "";
    private boolean useFrontCamera;

    public ScannerDetailControl(String controlId) {
        super(controlId);
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    public String getQrCodeImageUrl() {
        return qrCodeImageUrl;
    }

    public void setQrCodeImageUrl(String qrCodeImageUrl) {
        this.qrCodeImageUrl = qrCodeImageUrl;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }
}
