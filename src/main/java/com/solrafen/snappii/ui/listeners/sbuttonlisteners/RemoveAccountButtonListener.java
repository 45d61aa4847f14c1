package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.UserDeleteCommand;
import com.solrafen.snappii.network.responses.UserDeleteResponse;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Deletes the logged-in user's account at the server, after a confirmation, and logs out.
 */
public class RemoveAccountButtonListener implements Executor {

    private final Context context;

    public RemoveAccountButtonListener(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        new AlertDialog.Builder(context)
                .setMessage(Utils.getLocalString("deleteAccountConfirmation", "Do you really want to delete account?"))
                .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), (dialog, which) -> {
                    dialog.dismiss();
                    deleteAccount();
                })
                .setNegativeButton(Utils.getLocalString("noButton", "No"), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void deleteAccount() {
        UserLoginInfo loginInfo = SnappiiApplication.getInstance().getUserInfo();
        Config config = SnappiiApplication.getConfig();
        UserDeleteCommand command = new UserDeleteCommand.Builder(SnappiiApplication.getInstance().getProcessorUrl())
                .setAppId(config.getAppId())
                .setDeviceId(Utils.getDeviceId())
                .setPlatform(2)
                .setUserId(String.valueOf(loginInfo.getID()))
                .setUserGuidId(loginInfo.getUserGuid())
                .build();
        SnappiiApiClient.getInstance().<UserDeleteResponse>execute(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> LoginUtils.logout(), e -> {
                    Timber.e(e, "on deleting the account");
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                });
    }
}
