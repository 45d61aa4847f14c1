package com.solrafen.snappii.soundrecorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that starts the app's own recorder, NewSoundRecorderActivity, which records
 * into the given file and answers RESULT_OK with its Uri.
 */
public class SoundRecorderIntentBuilder {

    private final Context context;
    private Uri file;

    public SoundRecorderIntentBuilder(Context context) {
        this.context = context;
    }

    public SoundRecorderIntentBuilder setFile(Uri file) {
        this.file = file;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, NewSoundRecorderActivity.class);
        intent.putExtra("com.solrafen.snappii.soundrecorder.OUTPUT", file);
        return intent;
    }
}
