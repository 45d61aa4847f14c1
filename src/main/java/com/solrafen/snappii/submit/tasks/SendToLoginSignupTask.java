/*
 * Abstract form-submit task that runs a login or signup action and turns the outcome into a
 * LoginSignupActionResult. run calls sendAction, which first asks the subclass to build
 * LoginParams from the form value and stores them in the params field. It then asks the subclass
 * to contact the server and parses the returned user. The order is required: sentToServer and
 * parseLoginResponse both read params, so makeParams must run first. A NetworkException becomes a
 * NetworkErrorActionResult, and any other exception becomes a failed result reading "Internal
 * error". run then copies the success flag and the result onto the base task.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.logger.Analytics;
import com.solrafen.snappii.logger.LoginEvent;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;
import com.solrafen.snappii.network.responses.SnappiiUser;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.LoginSignupActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import timber.log.Timber;

abstract class SendToLoginSignupTask extends FormSubmitTask {
    private UniversalForm formControl;
    private LoginParams params;
    private SubmitInfoRecord submitInfo;

    public SendToLoginSignupTask(FormAction action, SFormValue formValue, UniversalForm loginControl, SubmitInfoRecord submitInfo) {
        super(action, formValue);
        this.formControl = loginControl;
        this.submitInfo = submitInfo;
    }

    /**
     * A null user gives a failed result that still carries the email and password. A non-null user
     * succeeds. Its login info is stored on the application only when it is activated, and a
     * LoginEvent is logged only when its ID is not -1.
     */
    private LoginSignupActionResult parseLoginResponse(SnappiiUser user) {
        LoginSignupActionResult loginSignupActionResult = new LoginSignupActionResult();
        loginSignupActionResult.setEmail(params.getEmail());
        loginSignupActionResult.setPassword(params.getPassword());
        boolean success = false;
        if (user != null) {
            success = true;
            UserLoginInfo loginInfo = UserLoginInfo.from(user);
            if (loginInfo.isActivated()) {
                SnappiiApplication.getInstance().setUserInfo(loginInfo);
            }
            if (loginInfo.getID() != -1) {
                Analytics.logEvent(new LoginEvent());
            }
            loginSignupActionResult.setLoginInfo(loginInfo);
            loginSignupActionResult.setResult(params.getSuccessMessage());
        }
        loginSignupActionResult.setSuccess(success);
        return loginSignupActionResult;
    }

    private ActionResult sendAction(FormAction action, SFormValue formValue) {
        ActionResult result;
        try {
            // The field must be assigned before sentToServer runs, because subclasses read it back
            // through getParams.
            params = makeParams(formValue);
            result = parseLoginResponse(sentToServer(action));
        } catch (NetworkException e) {
            Timber.e(e);
            result = NetworkErrorActionResult.from(e);
        } catch (Exception e) {
            Timber.e(e, "sendToLoginSignup Exception");
            LoginSignupActionResult loginSignupActionResult = new LoginSignupActionResult();
            loginSignupActionResult.setSuccess(false);
            loginSignupActionResult.setResult("Internal error");
            loginSignupActionResult.setException(e);
            result = loginSignupActionResult;
        }
        return result;
    }

    public abstract LoginParams makeParams(SFormValue formValue);

    public abstract SnappiiUser sentToServer(FormAction action) throws SnappiiClientException;

    @Override
    public boolean canRunOffline() {
        return true;
    }

    UniversalForm getFormControl() {
        return formControl;
    }

    public LoginParams getParams() {
        return params;
    }

    SubmitInfoRecord getSubmitInfo() {
        return submitInfo;
    }

    /**
     * Returns null when the form value holds nothing for the control's ID.
     */
    protected String getTextValue(Control control, SFormValue formValue) {
        SValue value = formValue.getValueByControlId(control.getControlId());
        return value == null ? null : value.getTextValue();
    }

    @Override
    public void run() {
        ActionResult actionResult = sendAction(getAction(), getFormValue());
        // The task's finished flag mirrors the result's success flag and is set before the result
        // is stored.
        setSuccessfullyFinished(actionResult.isSuccess());
        setActionResult(actionResult);
    }

    /**
     * Plain holder filled by makeParams; any field that is not set stays null.
     */
    protected static class LoginParams {
        private String email;
        private String password;
        private String successMessage;

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getSuccessMessage() {
            return successMessage;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSuccessMessage(String successMessage) {
            this.successMessage = successMessage;
        }
    }
}
