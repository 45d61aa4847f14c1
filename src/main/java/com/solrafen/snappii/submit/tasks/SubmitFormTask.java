package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.values.SFormValue;

/**
 * The "submit" action: the form goes to the app's server, which also runs the list operation of
 * a form whose data source actions were skipped for auto list operation.
 */
class SubmitFormTask extends SubmitTaskBase {

    private final UniversalForm form;

    public SubmitFormTask(UniversalForm form, FormAction action, SFormValue value,
                          FormSubmitTaskRecord.UserChosenReportType reportType, SubmitInfoRecord record, String requestId) {
        super(form, action, value, reportType, record, requestId);
        this.form = form;
    }

    @Override
    protected boolean needRunListOperation() {
        return form instanceof UniversalFormControl && ((UniversalFormControl) form).isAutoListOperation();
    }
}
