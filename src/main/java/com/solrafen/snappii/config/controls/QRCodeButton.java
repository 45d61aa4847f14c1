package com.solrafen.snappii.config.controls;

/**
 * A button that shows a QR code ("qrCodeContent", "qrCodeImageUrl").
 */
public class QRCodeButton extends SnappiiButton {

    private String qrCodeContent = "";
    private String qrCodeImageUrl = "";

    public QRCodeButton(Control control) {
        super(control);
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
}
