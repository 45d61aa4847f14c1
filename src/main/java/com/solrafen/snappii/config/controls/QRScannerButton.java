package com.solrafen.snappii.config.controls;

/**
 * Scans QR codes of the app's coupons ("loadQRCodeList" lists the codes scanned before,
 * "showScanButton", "notShowActions").
 */
public class QRScannerButton extends SnappiiButton {

    private boolean loadQRCodeList;
    private boolean showScanButton;
    private boolean notShowActions;
    private boolean useFrontCamera;

    public QRScannerButton(String controlId) {
        super(controlId);
    }

    public void setLoadQRCodeList(boolean loadQRCodeList) {
        this.loadQRCodeList = loadQRCodeList;
    }

    public void setShowScanButton(boolean showScanButton) {
        this.showScanButton = showScanButton;
    }

    public void setNotShowActions(boolean notShowActions) {
        this.notShowActions = notShowActions;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }

    public boolean getLoadQRCodeList() {
        return loadQRCodeList;
    }

    public boolean getShowScanButton() {
        return showScanButton;
    }

    public boolean getNotShowActions() {
        return notShowActions;
    }
}
