package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.ui.view.SBundle;

import timber.log.Timber;

/**
 * Lets the user pick a contact; SSelectContactView fills the form's fields from it.
 */
public class SelectContactListener implements Executor {

    private final Context context;
    private final String controlId;

    public SelectContactListener(Context context, String controlId) {
        this.context = context;
        this.controlId = controlId;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(new SBundle(controlId));
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No contacts application found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
