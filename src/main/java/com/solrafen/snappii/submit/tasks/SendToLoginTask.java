/*
 * Concrete login task. makeParams walks every page and control of the form and takes email and
 * password text from LoginSignUpInput controls whose login field is "email" or "password". It then
 * adds a localized success message. sentToServer builds one of two requests. If the form is a
 * LoginControl in "Custom" mode, it builds a custom login command; otherwise it builds a standard
 * user login command. It executes the request through the API client and returns the user data
 * from the response, which the base class parses.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.LoginSignUpInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.BaseApiRequest;
import com.solrafen.snappii.network.commands.CustomUserLoginCommand;
import com.solrafen.snappii.network.commands.UserLoginCommand;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;
import com.solrafen.snappii.network.responses.SnappiiUser;
import com.solrafen.snappii.network.responses.UserLoginResponse;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

import timber.log.Timber;

public class SendToLoginTask extends SendToLoginSignupTask {

    public SendToLoginTask(FormAction action, SFormValue formValue, UniversalForm loginControl, SubmitInfoRecord submitInfo) {
        super(action, formValue, loginControl, submitInfo);
    }

    @Override
    public LoginParams makeParams(SFormValue formValue) {
        LoginParams loginParams = new LoginParams();
        UniversalForm form = getFormControl();
        List<SnappiiPage> pages = form.getPages();
        // A form with no pages returns params whose email, password and success message are all
        // null.
        if (pages == null) {
            return loginParams;
        }
        for (SnappiiPage page : pages) {
            for (Control control : page.getControls()) {
                // Only LoginSignUpInput controls are read; any other control type is skipped.
                if (control instanceof LoginSignUpInput) {
                    LoginSignUpInput signUpInput = (LoginSignUpInput) control;
                    String loginField = signUpInput.getLoginField();
                    // If several controls map to the same login field, the last one visited wins,
                    // because each match calls the setter again.
                    if ("email".equals(loginField)) {
                        loginParams.setEmail(getTextValue(control, formValue));
                    } else if ("password".equals(loginField)) {
                        loginParams.setPassword(getTextValue(control, formValue));
                    }
                }
            }
        }
        // The success message is set only on this path; the early return above leaves it null.
        loginParams.setSuccessMessage(Utils.getLocalString("loginSuccessMessage", "Your login is successful."));
        return loginParams;
    }

    @Override
    public SnappiiUser sentToServer(FormAction action) throws SnappiiClientException {
        LoginParams params = getParams();
        Timber.d("Send to login: " + params.toString());
        String processorUrl = getSubmitInfo().getProcessorUrl();
        String deviceId = Utils.getDeviceId();
        BaseApiRequest request;
        UniversalForm formControl = getFormControl();
        // Both checks must hold. A LoginControl in any other mode, or any other form type, takes
        // the standard branch.
        if (formControl instanceof LoginControl && "Custom".equals(((LoginControl) formControl).getLoginMode())) {
            LoginControl control = (LoginControl) formControl;
            String consumerId = control.getConsumerId();
            String operationName = control.getOperationName();
            Integer appDbId = getSubmitInfo().getAppDbId();
            // The custom command sends the email as the login and the app DB ID as text, and adds
            // the control's operation name and consumer ID.
            request = new CustomUserLoginCommand
                    .Builder(processorUrl)
                    .setLogin(params.getEmail())
                    .setPassword(params.getPassword())
                    .setAppState(getSubmitInfo().getAppState())
                    .setAppDbId(appDbId.toString())
                    .setDeviceId(deviceId)
                    .setOperation(operationName)
                    .setConsumerId(consumerId)
                    .build();
        } else {
            String appId = getSubmitInfo().getAppId();
            // The standard command identifies the app by its app ID instead of the DB ID and the
            // consumer and operation fields.
            request = new UserLoginCommand.Builder(processorUrl)
                    .setAppId(appId)
                    .setAppState(getSubmitInfo().getAppState())
                    .setDeviceId(deviceId)
                    .setEmail(params.getEmail())
                    .setPassword(params.getPassword())
                    .build();
        }

        // A SnappiiClientException from this call propagates to sendAction in the base class,
        // which converts it into an action result.
        UserLoginResponse response = SnappiiApiClient.getInstance().executeSync(request);
        return response.getData();
    }
}
