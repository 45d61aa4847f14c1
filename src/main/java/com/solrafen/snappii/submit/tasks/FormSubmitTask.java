package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.values.SFormValue;

/**
 * One step of a form submission: a preparation (uploads, radio groups, PDF documents) or the
 * sending of the form by one of its actions. run() works synchronously on a worker thread.
 */
public abstract class FormSubmitTask implements Runnable {

    private final FormAction action;
    private final SFormValue formValue;
    private boolean successfullyFinished;
    private ActionResult actionResult;

    public FormSubmitTask(FormAction action, SFormValue formValue) {
        this.action = action;
        this.formValue = formValue;
    }

    /**
     * Whether the task may run while the device is offline. Tasks that need the server return
     * false and stay in the offline queue until the connection is back.
     */
    public abstract boolean canRunOffline();

    public FormAction getAction() {
        return action;
    }

    public ActionResult getActionResult() {
        return actionResult;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    protected NewSnappiiRequestor getRequestor() {
        return NewSnappiiRequestor.getSharedInstance();
    }

    public boolean isSuccessfullyFinished() {
        return successfullyFinished;
    }

    protected void setActionResult(ActionResult actionResult) {
        this.actionResult = actionResult;
    }

    protected void setSuccessfullyFinished(boolean successfullyFinished) {
        this.successfullyFinished = successfullyFinished;
    }
}
