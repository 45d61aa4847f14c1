package com.solrafen.snappii.submit;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

/**
 * What one submission sends: the form, its value, the actions to run and where to.
 */
public class SubmitFormData {

    private final UniversalForm universalForm;
    private final SFormValue formValue;
    private final List<FormAction> actions;
    private final SubmitInfoRecord submitInfo;
    private final FormSubmitTaskRecord.UserChosenReportType reportType;
    private final String formRequestId;

    public SubmitFormData(UniversalForm universalForm, SFormValue formValue, List<FormAction> actions,
                          SubmitInfoRecord submitInfo, FormSubmitTaskRecord.UserChosenReportType reportType, String formRequestId) {
        this.universalForm = universalForm;
        this.formValue = formValue;
        this.actions = actions;
        this.submitInfo = submitInfo;
        this.reportType = reportType;
        this.formRequestId = formRequestId;
    }

    public List<FormAction> getActions() {
        return actions;
    }

    public String getFormRequestId() {
        return formRequestId;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public FormSubmitTaskRecord.UserChosenReportType getReportType() {
        return reportType;
    }

    public SubmitInfoRecord getSubmitInfo() {
        return submitInfo;
    }

    public UniversalForm getUniversalForm() {
        return universalForm;
    }
}
