package com.solrafen.snappii.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Patterns;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$UserInfoChanged;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;

import org.greenrobot.eventbus.EventBus;

public class LoginUtils {

    /**
     * Sign-up is offered when the config names registration types and the owner doesn't assign
     * members.
     */
    public static boolean isSignUpEnabled() {
        Config config = SnappiiApplication.getConfig();
        return config != null && config.getRegistrationTypes() != null && config.getRegistrationTypes().length > 0
                && !"ownerAssigned".equals(config.getMemberType());
    }

    /**
     * Forgets the logged-in user; the app follows the user change.
     */
    public static void logout() {
        SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        if (module != null) {
            module.getUserCredentialsProvider().clear();
        }
        EventBus.getDefault().postSticky(new BusMessages$UserInfoChanged(UserLoginInfo.EMPTY_USER));
    }

    public static void logoutConfirmation(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(Utils.getLocalString("logoutConfirmationMessage", "Do you want to log out?"))
                .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), (dialog, which) -> logout())
                .setNegativeButton(Utils.getLocalString("noButton", "No"), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * @return "" when a login can be sent, else what is wrong
     */
    public static String validateUserCredentials(String email, String password) {
        if (email == null || email.trim().isEmpty()) {
            return Utils.getLocalString("emptyEmailMessage", "Please enter your email address");
        }
        if (password == null || password.isEmpty()) {
            return Utils.getLocalString("emptyPasswordMessage", "Please enter your password");
        }
        return "";
    }

    /**
     * @return "" when a sign-up can be sent, else what is wrong
     */
    public static String validateUserCredentials(String email, String userName, String password) {
        String error = validateEmailAndName(email, userName);
        if (!error.isEmpty()) {
            return error;
        }
        if (password == null || password.isEmpty()) {
            return Utils.getLocalString("emptyPasswordMessage", "Please enter your password");
        }
        return "";
    }

    /**
     * A profile update: the password may stay empty (unchanged), but must match its repetition.
     *
     * @return "" when the update can be sent, else what is wrong
     */
    public static String validateUserCredentials(String email, String userName, String password, String passwordVerify) {
        String error = validateEmailAndName(email, userName);
        if (!error.isEmpty()) {
            return error;
        }
        String first = password != null ? password : "";
        String second = passwordVerify != null ? passwordVerify : "";
        if (!first.equals(second)) {
            return Utils.getLocalString("passwordsNotMatchMessage", "Passwords do not match");
        }
        return "";
    }

    private static String validateEmailAndName(String email, String userName) {
        if (userName == null || userName.trim().isEmpty()) {
            return Utils.getLocalString("emptyUserNameMessage", "Please enter your name");
        }
        if (email == null || email.trim().isEmpty()) {
            return Utils.getLocalString("emptyEmailMessage", "Please enter your email address");
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return Utils.getLocalString("invalidEmailMessage", "Please enter a valid email address");
        }
        return "";
    }
}
