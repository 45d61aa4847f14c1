package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An input that may fill a user field of a login or sign-up form ("loginField": email, password,
 * firstName...); "isSignupField" marks the inputs of a sign-up form.
 */
public abstract class LoginSignUpInput extends FormInput {

    private String loginField = "";
    private boolean signupField;

    public LoginSignUpInput() {
        super();
    }

    public LoginSignUpInput(Control control) {
        super(control);
    }

    public LoginSignUpInput(Control control, JsonObject json) {
        super(control);
        JsonElement loginField = json.get("loginField");
        if (loginField != null && !loginField.isJsonNull()) {
            this.loginField = loginField.getAsString();
        }
        JsonElement signupField = json.get("isSignupField");
        this.signupField = signupField != null && "1".equals(signupField.getAsString());
    }

    public String getLoginField() {
        return loginField;
    }

    public boolean isSignupField() {
        return signupField;
    }
}
