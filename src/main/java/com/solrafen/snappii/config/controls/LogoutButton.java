package com.solrafen.snappii.config.controls;

/**
 * A button or tab that logs the user out, asking first when "needConfirmation" is 1; "mode" Custom
 * logs out through the app's own operation.
 */
public class LogoutButton extends SnappiiButton {

    private String mode = "";
    private boolean needConfirmation;
    private String operationName;
    private int consumerId;

    public LogoutButton(Control control) {
        super(control);
    }

    public LogoutButton(String controlId) {
        super(controlId);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isNeedConfirmation() {
        return needConfirmation;
    }

    public void setNeedConfirmation(boolean needConfirmation) {
        this.needConfirmation = needConfirmation;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public int getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(int consumerId) {
        this.consumerId = consumerId;
    }
}
