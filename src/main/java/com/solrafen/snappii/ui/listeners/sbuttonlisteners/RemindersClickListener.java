package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens the reminders screen of a reminder button, where alarms are listed and set.
 */
public class RemindersClickListener implements Executor {

    private final Control control;
    private final SFormValue formValue;

    public RemindersClickListener(Context context, Control control, SFormValue formValue) {
        this.control = control;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        SnappiiApplication.getFormManager().pushForm(SFormButtonClick.createChildValue(control, formValue, null));
    }
}
