package com.solrafen.snappii.submit.tasks;

import com.google.gson.Gson;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.database.DataSourceCustomCommandResult;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.JsonResponseParser;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.CustomListOperationCommand;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import timber.log.Timber;

/**
 * A data source action in command mode: the data source's own server command runs with the
 * form's values, named by the inputs' names.
 */
class CustomDataSourceCommandTask extends FormSubmitTask {

    private final Config config;

    public CustomDataSourceCommandTask(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }

    @Override
    public void run() {
        ActionResult result = runCommand();
        result.setActionType(getAction().getActionType());
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }

    private ActionResult runCommand() {
        FormAction action = getAction();
        String data = new Gson().toJson(DataSourceUtils.getValuesForCustomCommand(config, getFormValue().getValues()));
        CustomListOperationCommand command = new CustomListOperationCommand.Builder(config.getAppDbId(), action.getDataSourceId())
                .setCommand(action.getCommand())
                .setData(data)
                .setDeviceId(Utils.getDeviceId())
                .setUserId(SnappiiApplication.getInstance().getUserInfo().getID())
                .build();
        SyncCallResult callResult = getRequestor().executeCommand(command);
        if (callResult.exception instanceof NetworkException) {
            return NetworkErrorActionResult.from((NetworkException) callResult.exception);
        } else if (callResult.exception instanceof SnappiiApiException) {
            return new ServerApiErrorActionResult((SnappiiApiException) callResult.exception);
        }
        ActionResult result = new ActionResult();
        result.setResponseType(FormAction.RESPONSE_TYPE_MESSAGE);
        if (callResult.hasError()) {
            result.setSuccess(false);
            result.setResult(callResult.errorMessage);
            return result;
        }
        try {
            DataSourceCustomCommandResult commandResult = JsonResponseParser.parseCustomDatasourceCommandResult(callResult.validResponse);
            result.setSuccess(commandResult.isSuccess());
            result.setResult(commandResult.getMessage());
        } catch (Exception e) {
            Timber.e(e, "customListOperation");
            result.setSuccess(false);
            result.setResult(e.getMessage());
        }
        return result;
    }
}
