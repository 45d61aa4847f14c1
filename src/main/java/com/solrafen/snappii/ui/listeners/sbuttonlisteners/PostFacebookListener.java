package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.PostFacebookButton;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Shares the button's text (or the text of its field) to Facebook, or to another app when
 * Facebook is not installed.
 */
public class PostFacebookListener implements Executor {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Context context;
    private final PostFacebookButton button;
    private final SFormValue formValue;

    public PostFacebookListener(Context context, PostFacebookButton button, SFormValue formValue) {
        this.context = context;
        this.button = button;
        this.formValue = formValue;
    }

    /**
     * The text of the record's field or the form's input named textFieldId, else the fixed text.
     */
    static String getPostText(SFormValue formValue, String textFieldId, String postText) {
        if (formValue != null && StringUtils.isNotBlank(textFieldId)) {
            SValue value = formValue.getDatasourceItem() != null
                    ? DataSourceUtils.getValueFromDSByFiledId(formValue.getDatasourceItem(), textFieldId) : null;
            if (value == null) {
                value = formValue.getValueByControlId(textFieldId);
            }
            if (value != null && StringUtils.isNotBlank(value.getTextValue())) {
                return value.getTextValue();
            }
        }
        return StringUtils.defaultString(postText);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getPostText(formValue, button.getTextFieldId(), button.getPostText()));
        intent.setPackage(FACEBOOK_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, "");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No application found to post the message", Toast.LENGTH_SHORT).show();
        }
    }
}
