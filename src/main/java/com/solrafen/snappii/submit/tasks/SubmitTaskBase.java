/*
 * Runs one form submission as a synchronous API call and turns the outcome into an ActionResult.
 * run() serializes the form value to JSON with a form-aware Gson and builds a SubmitFormCommand
 * from the stored SubmitInfoRecord, the report type and the request id. It then executes the
 * command and records the success flag and the result on the FormSubmitTask base. Subclasses only
 * decide whether the command forces a list operation.
 */
package com.solrafen.snappii.submit.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.json.factories.SValueToJsonFactory;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.SubmitFormCommand;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.responses.SubmitFormResponse;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ReportActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

import timber.log.Timber;

abstract class SubmitTaskBase extends FormSubmitTask {

    /**
     * Supplies the endpoint, app, user, version, state and branch fields for the command; they are
     * read when the command is built.
     */
    private SubmitInfoRecord submitInfo;
    private FormSubmitTaskRecord.UserChosenReportType userChosenReportType;
    private String formRequestId;
    private UniversalForm formControl;

    public SubmitTaskBase(UniversalForm form, FormAction inAction, SFormValue result, FormSubmitTaskRecord.UserChosenReportType userChosenReportType,
                          SubmitInfoRecord submitInfoRecord, String requestId) {
        super(inAction, result);
        this.userChosenReportType = userChosenReportType;
        submitInfo = submitInfoRecord;
        formControl = form;
        formRequestId = requestId;
    }

    /**
     * Returns false, so the task needs connectivity; subclasses may override it because it is not
     * final.
     */
    @Override
    public boolean canRunOffline() {
        return false;
    }

    @Override
    public void run() {
        // run() does not throw, because sendToEmail catches every Exception; the success flag and
        // the stored result always come from the same ActionResult.
        ActionResult actionResult = sendToEmail(getFormValue());
        setSuccessfullyFinished(actionResult.isSuccess());
        setActionResult(actionResult);
    }

    private ActionResult sendToEmail(SFormValue aValue) {
        Timber.d("Send to email: " + aValue.toString());
        ActionResult result = null;
        try {
            // Starts as a ReportActionResult so the cast below holds on the normal path; each
            // catch block replaces it with an error result.
            result = new ReportActionResult();
            final SubmitFormCommand command = createSubmitFormCommand(aValue);
            SubmitFormResponse response = SnappiiApiClient.getInstance().executeSync(command);
            String responseMessage = response.getMessage();
            // Only the exact message "Success" counts as success; any other text, even with
            // different case, gives a failed result that still carries any returned reports.
            boolean success = responseMessage != null && "Success".equals(responseMessage);
            List<SharedReport> reports = response.getData();
            if (reports != null) {
                for (SharedReport report : reports) {
                    // Each returned report is stamped with the submitted form's control id before
                    // it is added to the result.
                    report.formId = aValue.getControlId();
                }
                ((ReportActionResult) result).addSharedReports(reports);
            }
            result.setSuccess(success);
        } catch (NetworkException e) {
            Timber.e(e);
            result = NetworkErrorActionResult.from(e);
        } catch (SnappiiApiException e) {
            Timber.e(e);
            result = new ServerApiErrorActionResult(e);
        } catch (Exception e) {
            Timber.e(e);
            result = new ActionResult();
            result.setSuccess(false);
            result.setResult(e.getMessage());
        }
        return result;
    }

    private SubmitFormCommand createSubmitFormCommand(SFormValue aValue) {
        String jsonData = formValueToString(aValue);
        String processorUrl = submitInfo.getProcessorUrl();
        Integer appDbId = submitInfo.getAppDbId();
        String appId = submitInfo.getAppId();
        int userId = submitInfo.getUserId();
        boolean isSubscriber = submitInfo.isSubscriber();
        long appVer = submitInfo.getAppVersion();
        String formId = aValue.getControlId();
        String appState = submitInfo.getAppState();
        // The production flag is true only when the stored branch equals 2; every other branch
        // value sends false.
        boolean isProduction = 2 == submitInfo.getBranch();
        final String deviceId = Utils.getDeviceId();
        return new SubmitFormCommand.Builder(processorUrl)
                    .setAppDbId(appDbId)
                    .setAppId(appId)
                    .setFormId(formId)
                    .setSubscriber(isSubscriber)
                    .setUserReportType(userChosenReportType)
                    .setUserId(userId)
                    .setData(jsonData)
                    .setAppVersion(appVer)
                    .setAppState(appState)
                    .setProduction(isProduction)
                    .setRequestId(formRequestId)
                    .setDeviceId(deviceId)
                .setForceListOperation(needRunListOperation())
                .build();
    }

    /**
     * Passed straight into setForceListOperation, so each subclass fixes whether the command asks
     * for a list operation.
     */
    protected abstract boolean needRunListOperation();

    /**
     * A new Gson is built on every call with an SValueToJsonFactory bound to this task's form, so
     * the JSON layout of the values follows that form's controls.
     */
    private String formValueToString(SFormValue aValue) {
        SValueToJsonFactory factory = new SValueToJsonFactory(formControl);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(factory);
        Gson gson = gsonBuilder.create();
        return gson.toJson(aValue);
    }
}
