package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.EmailPhotoButton;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The e-mail photo button: the photo the user takes or picks (the button's listeners) is sent by e-mail, to the
 * button's address with its subject, through the device's mail app.
 */
public class EmailPhotoView extends SCustomButtonView implements WaitActivityResult {
    private final EmailPhotoButton button;

    public EmailPhotoView(Context context, EmailPhotoButton button) {
        super(context, button);
        this.button = button;
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        if (!getControlId().equals(bundle.getControlId())) {
            return false;
        }
        if (bundle.getResultCode() != Activity.RESULT_OK) {
            return true;
        }
        File photo = null;
        String output = bundle.getBundle().getString(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            photo = new File(output);
        } else if (bundle.getData() != null && bundle.getData().getData() != null) {
            photo = FileUtils.resolveContent(getContext(), getControlId(), "jpg", bundle.getData().getData());
        }
        if (photo != null && photo.exists()) {
            sendPhoto(photo);
        }
        return true;
    }

    private void sendPhoto(File photo) {
        Uri uri = FileUtils.convertUriForFileProvider(getContext(), photo);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (StringUtils.isNotBlank(button.getEmailAddress())) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{button.getEmailAddress()});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, button.getSubject());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getContext().startActivity(Intent.createChooser(intent, Utils.getLocalString("sendEmail", "Send e-mail")));
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(getContext(), "No e-mail apps found on device", Toast.LENGTH_LONG).show();
        }
    }
}
