package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.values.SFormValue;

/**
 * The "email" action: the server mails the form's report to the action's recipients.
 */
class SendToEmailTask extends SubmitTaskBase {

    public SendToEmailTask(UniversalForm form, FormAction action, SFormValue value,
                           FormSubmitTaskRecord.UserChosenReportType reportType, SubmitInfoRecord record, String requestId) {
        super(form, action, value, reportType, record, requestId);
    }

    @Override
    protected boolean needRunListOperation() {
        return false;
    }
}
