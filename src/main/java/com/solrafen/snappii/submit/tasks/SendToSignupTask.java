package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.LoginSignUpInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.UserAddCommand;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;
import com.solrafen.snappii.network.responses.SnappiiUser;
import com.solrafen.snappii.network.responses.UserLoginResponse;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

import timber.log.Timber;

/**
 * The "submitSignUp" action: registers a user from the form's sign-up inputs and logs them in.
 */
class SendToSignupTask extends SendToLoginSignupTask {

    public SendToSignupTask(FormAction action, SFormValue formValue, UniversalForm signupControl, SubmitInfoRecord submitInfo) {
        super(action, formValue, signupControl, submitInfo);
    }

    @Override
    public LoginParams makeParams(SFormValue formValue) {
        SignupParams params = new SignupParams();
        List<SnappiiPage> pages = getFormControl().getPages();
        if (pages != null) {
            for (SnappiiPage page : pages) {
                for (Control control : page.getControls()) {
                    if (!(control instanceof LoginSignUpInput)) {
                        continue;
                    }
                    String loginField = ((LoginSignUpInput) control).getLoginField();
                    if ("email".equals(loginField)) {
                        params.setEmail(getTextValue(control, formValue));
                    } else if ("password".equals(loginField)) {
                        params.setPassword(getTextValue(control, formValue));
                    } else if ("userName".equals(loginField) || "name".equals(loginField)) {
                        params.userName = getTextValue(control, formValue);
                    } else if ("memberId".equals(loginField)) {
                        params.memberId = getTextValue(control, formValue);
                    }
                }
            }
        }
        params.setSuccessMessage(Utils.getLocalString("signUpSuccessMessage", "Your registration is successful."));
        return params;
    }

    @Override
    public SnappiiUser sentToServer(FormAction action) throws SnappiiClientException {
        SignupParams params = (SignupParams) getParams();
        Timber.d("Send to signup: %s", params.getEmail());
        UserAddCommand command = new UserAddCommand.Builder(getSubmitInfo().getProcessorUrl())
                .setAppId(getSubmitInfo().getAppId())
                .setAppState(getSubmitInfo().getAppState())
                .setDeviceId(Utils.getDeviceId())
                .setEmail(params.getEmail())
                .setPassword(params.getPassword())
                .setUserName(params.userName)
                .setMemberId(params.memberId)
                .setLocation(SnappiiApplication.getInstance().getLocation())
                .build();
        UserLoginResponse response = SnappiiApiClient.getInstance().executeSync(command);
        return response.getData();
    }

    private static class SignupParams extends LoginParams {
        private String userName;
        private String memberId;
    }
}
