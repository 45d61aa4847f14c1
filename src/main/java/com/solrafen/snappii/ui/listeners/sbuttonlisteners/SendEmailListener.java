package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Opens the mail app with a message to the button's address.
 */
public class SendEmailListener implements Executor {

    private final Context context;
    private final String emailText;
    private final String emailAddress;

    public SendEmailListener(Context context, String emailText, String emailAddress) {
        this.context = context;
        this.emailText = emailText;
        this.emailAddress = emailAddress;
    }

    @Override
    public void execute() {
        String address = StringUtils.defaultString(emailAddress).trim();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, StringUtils.defaultString(emailText));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No email application found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
