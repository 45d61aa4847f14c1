/*
 * An icon input for recorded audio. A click is forwarded to the button click listener, and the
 * recording arrives through onActivityResult. That method moves the file into app media storage,
 * named after the control id with ".m4a", and stores its path. The icon shows a microphone while
 * empty and a play icon once a recording is set. Values are cloned with this control's id when
 * stored and again when returned.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.common.io.Files;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.styled.ImageIconInputView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SAudioValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class SAudioInputView extends ImageIconInputView implements WaitActivityResult {

    /**
     * Assigned by createView.
     */
    AudioInput audioInput;
    private SAudioValue value;

    public static SAudioInputView createView(Context context, final AudioInput control) {
        SAudioInputView view = new SAudioInputView(context);
        view.setControlId(control.getControlId());
        view.audioInput = control;
        view.setRequired(control.isRequired());
        return view;
    }

    public SAudioInputView(Context context) {
        super(context);
        init();
    }

    private void init() {
        initIconResourceId(R.drawable.ic_mic_black_48dp);
    }

    @Override
    protected void onClickInternal(View v) {
        // The view does not start recording itself; the click listener decides what happens.
        if  (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }

    @Override
    public void setValue(SValue value) {
        setValue((SAudioValue) value);
    }

    public void setValue(SAudioValue value) {
        // Stores a clone re-tagged with this control id; its emptiness picks the icon, and
        // listeners receive the clone.
        SAudioValue sAudioValue = value.clone(getControlId());
        this.value = sAudioValue;
        setIconResourceId(sAudioValue.isEmpty() ? R.drawable.ic_mic_black_48dp : R.drawable.ic_play_circle_outline_black_48dp);
        notifyViewListener(sAudioValue);
    }



    @Override
    public SAudioValue getValue() {
        if (value != null)
            return value.clone(getControlId());
        return null;
    }

    @Override
    public boolean onActivityResult(SBundle intent) {
        // Results for other controls and non-OK results are ignored.
        if (getControlId().equals(intent.getControlId())) {
            if (intent.getResultCode() == Activity.RESULT_OK) {
                boolean isSuccessProcessed = false;
                SAudioValue value = new SAudioValue(getControlId());
                // Starts empty; only a successful move fills the path and clears the flag.
                value.setEmpty(true);

                try {
                    Uri data = intent.getData().getData();
                    File rawFile = new File(data.getPath());
                    // The name comes from the control id, so every recording for this control gets
                    // the same file name.
                    File targetFile = InternalStorageProvider.getInstance().getAppStorage().media().newFile(getControlId() + ".m4a");
                    Files.move(rawFile, targetFile);
                    value.setPath(targetFile.getAbsolutePath());
                    value.setEmpty(false);

                    isSuccessProcessed = true;
                } catch (IOException e) {
                    Timber.e(e, "on saving audio");
                }
                // On failure a localized "Error" toast is shown and the current value is kept.
                if (!isSuccessProcessed) {
                    String errorMessage = Utils.getLocalString("error", "Error");
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    setValue(value);
                    notifyUserInputListener();
                }
            }
        }
        // Returns false whether or not the result was handled.
        return false;
    }
}
