package com.solrafen.snappii.submit;

import android.content.Context;

import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

public class SimpleSubmitterFactory implements SubmitterFactory {

    @Override
    public Submitter getSubmitter(Context context, UniversalForm universalForm, SFormValue formValue, List actions,
                                  FormSubmitTaskRecord.UserChosenReportType reportType, boolean internetSubmit) {
        return new Submitter(context, universalForm, formValue, actions, reportType, internetSubmit);
    }
}
