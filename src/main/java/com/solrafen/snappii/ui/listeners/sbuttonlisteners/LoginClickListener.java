package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.LoginButton;
import com.solrafen.snappii.ui.fragments.LoginFragment;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens the login: the app's login form when it has one, else the login dialog (with the
 * button's custom login operation in "Custom" mode).
 */
public class LoginClickListener implements Executor {

    private final Activity activity;
    private final LoginButton button;

    public LoginClickListener(Activity activity, LoginButton button, View parentView) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void execute() {
        Config config = SnappiiApplication.getConfig();
        if ("Custom".equals(button.getMode())) {
            LoginFragment.newInstance(button.getOperationName(), String.valueOf(button.getConsumerId()))
                    .show(activity.getFragmentManager(), "dialog");
        } else if (config != null && StringUtils.isNotBlank(config.getDefaultLoginFormId())) {
            SnappiiApplication.getFormManager().pushForm(new SFormValue(config.getDefaultLoginFormId()));
        } else {
            new LoginFragment().show(activity.getFragmentManager(), "dialog");
        }
    }
}
