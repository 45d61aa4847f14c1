package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.PostTwitterButton;
import com.solrafen.snappii.values.SFormValue;

import timber.log.Timber;

/**
 * Opens a tweet with the button's text (or the text of its field) to post.
 */
public class PostTwitterListener implements Executor {

    private final Context context;
    private final PostTwitterButton button;
    private final SFormValue formValue;

    public PostTwitterListener(Context context, PostTwitterButton button, SFormValue formValue) {
        this.context = context;
        this.button = button;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        String text = PostFacebookListener.getPostText(formValue, button.getTextFieldId(), button.getPostText());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No application found to post the message", Toast.LENGTH_SHORT).show();
        }
    }
}
