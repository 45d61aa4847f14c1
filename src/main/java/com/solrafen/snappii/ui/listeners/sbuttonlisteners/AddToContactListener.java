package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.utils.Utils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * Opens the contacts app with a new contact filled with the button's (or the record's) details.
 */
public class AddToContactListener implements Executor {

    private final Context context;
    private final String name;
    private final String address;
    private final String phone;
    private final String email;
    private final String company;

    public AddToContactListener(Context context, String name, String address, String phone, String email, String company) {
        this.context = context;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.company = company;
    }

    @Override
    public void execute() {
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
                .requestPermissionResultEach(Manifest.permission.WRITE_CONTACTS)
                .subscribe(result -> {
                    if (!result.isContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (result.isGranted()) {
                        startIntent();
                    } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_CONTACTS)) {
                        PermissionDialog.Builder.withContext(context)
                                .setMessage("Contacts permission is needed to add contact")
                                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                                .build().showExplanation();
                    }
                });
    }

    private void startIntent() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No contacts application found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
