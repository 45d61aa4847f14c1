package com.solrafen.snappii.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$UserInfoChanged;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Handles the server's answer to a login, sign-up or profile update: an activated user becomes the
 * app's user (and the app is told), a user who has not confirmed the e-mail yet may have the
 * confirmation sent again, an error is shown.
 */
public class LoginResponseHandler extends BasicLoginResponseHandler {
    private final Context context;
    private final String email;

    public LoginResponseHandler(Context context, String email, LoginResponseListener listener) {
        super(listener);
        this.context = context;
        this.email = email;
    }

    private boolean canShowDialog() {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    public void onError(Throwable error) {
        Timber.e(error, "Login");
        String message = error instanceof SnappiiApiException && StringUtils.isNotBlank(error.getMessage())
                ? error.getMessage()
                : Utils.getLocalString("loginErrorMessage", "Can not connect to the server. Please check your internet connection.");
        onErrorResult(0, message, error instanceof Exception ? (Exception) error : new Exception(error));
    }

    @Override
    void onErrorResult(int statusCode, String responseString, Exception error) {
        if (context != null) {
            String message = StringUtils.isNotBlank(responseString) ? responseString : String.valueOf(error.getMessage());
            if (canShowDialog()) {
                new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
        notifyErrorHandled();
    }

    @Override
    public void onSuccessResult(UserLoginInfo userLoginInfo) {
        if (!userLoginInfo.isActivated()) {
            showNotActivated();
            notifyErrorHandled();
            return;
        }
        SnappiiApplication.getInstance().setUserInfo(userLoginInfo);
        EventBus.getDefault().postSticky(new BusMessages$UserInfoChanged(userLoginInfo));
        notifyLoginHandled(userLoginInfo);
    }

    private void showNotActivated() {
        String message = Utils.getLocalString("accountNotActivatedMessage",
                "Please confirm your e-mail address: follow the link in the e-mail we sent you.");
        if (!canShowDialog()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(Utils.getLocalString("resendConfirmationButton", "Send again"), (dialog, which) ->
                        NewSnappiiRequestor.getSharedInstance().resendEmailConfirmation(email, new BaseAsyncHandler<String>() {
                            @Override
                            public void onSuccess(String response) {
                                Toast.makeText(context, Utils.getLocalString("confirmationSentMessage",
                                        "The confirmation e-mail was sent."), Toast.LENGTH_LONG).show();
                            }
                        }))
                .show();
    }
}
