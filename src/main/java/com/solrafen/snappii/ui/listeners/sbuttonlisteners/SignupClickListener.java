package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.ui.fragments.SignupFragment;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens the sign-up: the app's sign-up form when it has one, else the sign-up dialog.
 */
public class SignupClickListener implements Executor {

    private final Activity activity;

    public SignupClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        Config config = SnappiiApplication.getConfig();
        if (config != null && StringUtils.isNotBlank(config.getDefaultSignUpFormId())) {
            SnappiiApplication.getFormManager().pushForm(new SFormValue(config.getDefaultSignUpFormId()));
        } else {
            new SignupFragment().show(activity.getFragmentManager(), "dialog");
        }
    }
}
