package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.snappii.config.controls.SubmitButton;
import com.solrafen.snappii.ui.view.form.FormView;

/**
 * A submit button on a form: validates the form and submits it by its actions.
 */
public class SubmitButtonListener implements Executor {

    private final View parentView;

    public SubmitButtonListener(SubmitButton button, View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        if (parentView instanceof FormView) {
            ((FormView) parentView).formSubmit();
        }
    }
}
