package com.solrafen.snappii.config.controls;

/**
 * A button that opens the login form; "mode" Custom logs in through the app's own operation
 * ("operationName", "consumerId").
 */
public class LoginButton extends SnappiiButton {

    private String mode = "";
    private String operationName;
    private int consumerId;

    public LoginButton(Control control) {
        super(control);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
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
