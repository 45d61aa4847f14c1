package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Opens the dialer with the button's phone number.
 */
public class CallButtonClick implements Executor {

    private final Context context;
    private final String phoneNumber;

    public CallButtonClick(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void execute() {
        if (StringUtils.isBlank(phoneNumber)) {
            Toast.makeText(context, Utils.getLocalString("noPhoneNumber", "No phone number"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber.trim())));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No phone application found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
