package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.snappii.ui.view.form.FormView;

/**
 * Puts the form back to the values it was opened with.
 */
public class ResetButtonListener implements Executor {

    private final View parentView;

    public ResetButtonListener(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        if (parentView instanceof FormView) {
            ((FormView) parentView).reset(true);
        }
    }
}
