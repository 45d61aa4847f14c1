package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Opens the messaging app with the button's phone number and text.
 */
public class SendSMSListener implements Executor {

    private final Context context;
    private final String phoneNumber;
    private final String messageText;

    public SendSMSListener(Context context, String phoneNumber, String messageText) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.messageText = messageText;
    }

    @Override
    public void execute() {
        String number = StringUtils.defaultString(phoneNumber).trim();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
        intent.putExtra("sms_body", StringUtils.defaultString(messageText));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No messaging application found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
