package com.solrafen.snappii.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Asks the user to accept the app's use of cookies.
 */
public class CookieConfirmationDialog {

    public static void show(Context context, final Listener listener) {
        new AlertDialog.Builder(context)
                .setTitle(Utils.getLocalString("cookiesTitle", "Cookies"))
                .setMessage(Utils.getLocalString("cookiesMessage", "This app uses cookies. Do you accept them?"))
                .setCancelable(false)
                .setPositiveButton(Utils.getLocalString("acceptButton", "Accept"), (dialog, which) -> listener.onAccept())
                .setNegativeButton(Utils.getLocalString("declineButton", "Decline"), (dialog, which) -> listener.onCancel())
                .show();
    }

    public interface Listener {
        void onAccept();

        void onCancel();
    }
}
