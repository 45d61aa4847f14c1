package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.LoginSignUpInput;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.BaseApiRequest;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Asks the server to reset the password of the account with the given e-mail (the login's e-mail
 * field, or one the user types) and to mail the user how to set a new one.
 */
public class ForgotPasswordListener implements Executor, View.OnClickListener {

    private final Context context;
    private final TextView txtLogin;
    private final SFormValue formValue;

    public ForgotPasswordListener(SView view, SFormValue formValue, NewSnappiiRequestor requestor) {
        this.context = ((View) view).getContext();
        this.txtLogin = null;
        this.formValue = formValue;
    }

    public ForgotPasswordListener(TextView txtLogin, NewSnappiiRequestor requestor) {
        this.context = txtLogin.getContext();
        this.txtLogin = txtLogin;
        this.formValue = null;
    }

    @Override
    public void onClick(View v) {
        execute();
    }

    @Override
    public void execute() {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setText(getEmail());
        new AlertDialog.Builder(context)
                .setTitle(Utils.getLocalString("loginForgotPasswordText", "Forgot password?"))
                .setMessage(Utils.getLocalString("forgotPasswordMessage", "Enter the e-mail of your account"))
                .setView(input)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> resetPassword(input.getText().toString().trim()))
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), (dialog, which) -> dialog.cancel())
                .show();
    }

    private String getEmail() {
        if (txtLogin != null) {
            return txtLogin.getText().toString();
        }
        Config config = SnappiiApplication.getConfig();
        if (formValue != null && config != null) {
            for (SValue value : formValue.getValues()) {
                Control control = config.getControlById(value.getControlId());
                if (control instanceof LoginSignUpInput && "email".equals(((LoginSignUpInput) control).getLoginField())) {
                    return StringUtils.defaultString(value.getTextValue());
                }
            }
        }
        return "";
    }

    private void resetPassword(String email) {
        if (StringUtils.isBlank(email)) {
            Toast.makeText(context, Utils.getLocalString("enterEmail", "Please enter your e-mail"), Toast.LENGTH_LONG).show();
            return;
        }
        Config config = SnappiiApplication.getConfig();
        ResetPasswordCommand command = new ResetPasswordCommand(new ResetPasswordCommand.Builder(
                SnappiiApplication.getInstance().getProcessorUrl(), config.getAppId(), config.getAppDbId(), email));
        SnappiiApiClient.getInstance().execute(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> Toast.makeText(context, Utils.getLocalString("resetPasswordSent",
                        "Instructions to reset your password were sent to your e-mail"), Toast.LENGTH_LONG).show(),
                        e -> {
                            Timber.e(e, "on resetting the password");
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        });
    }

    /**
     * The request processor's "resetPassword" command for the account with this e-mail.
     */
    private static class ResetPasswordCommand extends BaseApiRequest<String> {

        ResetPasswordCommand(Builder builder) {
            super(builder, String.class);
        }

        static class Builder extends BaseApiRequest.RequestBuilder<Builder> {

            Builder(String url, String appId, int appDbId, String email) {
                super(url, "resetPassword");
                put("appId", appId);
                put("appDbId", appDbId);
                put("deviceId", Utils.getDeviceId());
                put("email", email);
            }
        }
    }
}
