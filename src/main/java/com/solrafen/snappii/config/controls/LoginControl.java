package com.solrafen.snappii.config.controls;

/**
 * A login form (LoginFormTab/LoginFormButton). "loginMode" Custom logs in through the app's own
 * operation ("operationName", "consumerId") instead of the app's user list.
 */
public class LoginControl extends UniversalFormControl {

    private String loginMode = "";
    private String consumerId;
    private String operationName;

    public LoginControl(Control control) {
        super(control);
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }
}
