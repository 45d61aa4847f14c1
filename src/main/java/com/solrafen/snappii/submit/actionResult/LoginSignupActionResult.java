package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.config.UserLoginInfo;

public class LoginSignupActionResult extends ActionResult {

    private String email;
    private String password;
    private UserLoginInfo loginInfo;
    private Exception exception;

    public String getEmail() {
        return email;
    }

    public Exception getException() {
        return exception;
    }

    public UserLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public String getPassword() {
        return password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setLoginInfo(UserLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
