package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.interfaces.InvalidateListener;
import com.solrafen.snappii.submit.SimpleSubmitterFactory;
import com.solrafen.snappii.submit.Submitter;
import com.solrafen.snappii.ui.validation.FormValidator;
import com.solrafen.snappii.ui.validation.ValidationResult;
import com.solrafen.snappii.ui.view.SViewProgressWrapper;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A form in invisible mode: pressing its button submits it at once, without showing it, with the
 * values its inputs get from the record and their formulas.
 */
public class InvisibleSubmitListener implements Executor {

    private final Context context;
    private final UniversalForm form;
    private final SFormValue formValue;
    private final String key;
    private final SViewProgressWrapper view;
    private InvalidateListener invalidateListener;

    public InvisibleSubmitListener(Context context, UniversalForm form, SFormValue formValue, String key, SViewProgressWrapper view) {
        this.context = context;
        this.form = form;
        this.formValue = formValue;
        this.key = key;
        this.view = view;
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    @Override
    public void execute() {
        final SFormValue value = new SFormValue(form.getControlId());
        value.setDatasourceItem(formValue.getDatasourceItem());
        value.setKey(key);
        value.setParentControlId(formValue.getParentControlId());
        List<Control> controls = new ArrayList<>();
        List<FormInput> inputs = new ArrayList<>();
        if (form.getPages() != null) {
            for (SnappiiPage page : form.getPages()) {
                for (Control control : page.getControls()) {
                    controls.add(control);
                    if (control instanceof FormInput) {
                        inputs.add((FormInput) control);
                        SValue controlValue = SValueFactory.createControlValue(control, formValue.getDatasourceItem());
                        if (controlValue != null) {
                            value.addControlValue(controlValue);
                        }
                    }
                }
            }
        }
        view.showLoadingIndicator(true);
        ControlValueFormulasManager formulas = new ControlValueFormulasManager(controls, value);
        formulas.setKey(key);
        formulas.setValueRecalculatedListener((controlId, recalculated) -> {
            if (recalculated != null) {
                recalculated.setControlId(controlId);
                value.addControlValue(recalculated);
            }
        });
        formulas.recalculateAll(() -> submit(value, inputs));
    }

    private void submit(SFormValue value, List<FormInput> inputs) {
        ValidationResult validation = new FormValidator().validateForm(inputs, value);
        if (validation.getStatus() != 0) {
            view.showLoadingIndicator(false);
            Toast.makeText(context, Utils.getLocalString(validation.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        Submitter submitter = new SimpleSubmitterFactory().getSubmitter(context, form, value, SubmitUtils.getFormAction(form),
                FormSubmitTaskRecord.UserChosenReportType.DEFAULT, Utils.isConnected());
        submitter.setSubmissionListener(new Submitter.SubmissionListener() {
            @Override
            public void onSubmissionStarted() {
            }

            @Override
            public void onSubmissionFinished() {
                view.showLoadingIndicator(false);
                if (invalidateListener != null) {
                    invalidateListener.invalidated(form.getControlId());
                }
            }

            @Override
            public void onSubmissionError(Throwable e) {
                Timber.e(e, "on invisible form submit");
                view.showLoadingIndicator(false);
            }
        });
        submitter.submit();
    }
}
