package com.solrafen.snappii.submit.tasks;

import com.google.gson.JsonArray;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.JsonResponseParser;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The "submitPdfForm" action: the filled fields of the form's PDF go to the PDF service, which
 * answers with the link of the filled document.
 */
class SubmitPdfFormTask extends FormSubmitTask {

    public SubmitPdfFormTask(FormAction action, SFormValue formValue) {
        super(action, formValue);
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }

    @Override
    public void run() {
        ActionResult result = submitPdfForm();
        result.setActionType(getAction().getActionType());
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }

    private ActionResult submitPdfForm() {
        SFormValue formValue = getFormValue();
        SPdfFormValue pdfValue = null;
        for (SValue value : formValue.getValues()) {
            if (value instanceof SPdfFormValue) {
                pdfValue = (SPdfFormValue) value;
                break;
            }
        }
        ActionResult result = new ActionResult();
        if (pdfValue == null) {
            result.setSuccess(false);
            result.setResult("The form has no PDF document");
            return result;
        }
        JsonArray data = new JsonArray();
        try {
            Integer appDbId = SnappiiApplication.getConfig().getAppDbId();
            int userId = SnappiiApplication.getInstance().getUserInfo().getID();
            for (PdfField field : pdfValue.getPdfFormFields()) {
                field.value = PreparePdfDocumentTask.uploadCoveredFiles(field.value, appDbId, userId);
                data.add(field.toJson());
            }
        } catch (NetworkException e) {
            return NetworkErrorActionResult.from(e);
        }
        String formId = pdfValue.getControlId() != null ? pdfValue.getControlId() : formValue.getControlId();
        Control form = SnappiiApplication.getConfig().getControlById(formId);
        String title = form != null && StringUtils.isNotBlank(form.getTitle()) ? form.getTitle() : "PDF form";
        SyncCallResult callResult = getRequestor().submitPdfForm(formId, title, data,
                pdfValue.getDataSourceItem() != null ? pdfValue.getDataSourceItem() : formValue.getDatasourceItem(), null);
        if (callResult.exception instanceof NetworkException) {
            return NetworkErrorActionResult.from((NetworkException) callResult.exception);
        } else if (callResult.exception instanceof SnappiiApiException) {
            return new ServerApiErrorActionResult((SnappiiApiException) callResult.exception);
        } else if (callResult.hasError()) {
            result.setSuccess(false);
            result.setResult(callResult.errorMessage);
            return result;
        }
        try {
            result.setResult(JsonResponseParser.parseLinkResponse(callResult.validResponse));
            result.setResponseType(FormAction.RESPONSE_TYPE_URL);
            result.setSuccess(true);
        } catch (Exception e) {
            Timber.e(e, "submitPdfForm");
            result.setSuccess(false);
            result.setResult(e.getMessage());
        }
        return result;
    }
}
