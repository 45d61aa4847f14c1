package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.ui.view.RadioInputManager;
import com.solrafen.snappii.values.SFormValue;

/**
 * Gives each radio group of the form the value of its checked radio input before it is sent.
 */
class PrepareRadioButtonTask extends FormSubmitTask {

    public PrepareRadioButtonTask(SFormValue formValue) {
        super(null, formValue);
    }

    @Override
    public boolean canRunOffline() {
        return true;
    }

    @Override
    public void run() {
        new RadioInputManager(getFormValue()).updateGroupsValue();
        setSuccessfullyFinished(true);
    }
}
