/*
 * Activity that records one audio clip into the file named by the launching intent, then lets the
 * user play it back, discard it or return it as the result. A single button steps through
 * recording, stopping, playing and stopping playback according to the Recorder's state. The
 * Recorder reports each transition back through onStateChanged, which swaps the button icon, shows
 * or hides the done and reset buttons, takes or frees a dim-screen wake lock and starts or stops a
 * once-per-second timer refresh. Errors arrive through onError and appear as a dialog.
 */
package com.solrafen.snappii.soundrecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public class NewSoundRecorderActivity extends AppCompatActivity implements Recorder.OnStateChangedListener {

    private static final String TAG = NewSoundRecorderActivity.class.getSimpleName();


    /**
     * Limit read from the intent, 0 meaning none; it is passed to the Recorder and, when positive,
     * shown as minutes and seconds.
     */
    private int maxDuration = 0;
    /**
     * Kept only when there is no intent; otherwise the bitrate extra replaces it, defaulting to
     * the same 320 * 1024.
     */
    private int bitRate = 327680; //320kb by default

    private Recorder recorder;
    private RecordingVisualizer visualizer;

    private TextView timer;
    private TextView maxDurationView;

    private ImageButton resetButton;
    private ImageButton recordButton;
    private ImageButton doneButton;

    private PowerManager.WakeLock mWakeLock;

    private String timeFormat;

    private Handler handler = new Handler();
    /**
     * Refreshes the timer and reposts itself every second, until stopUpdating clears the handler's
     * queue.
     */
    private Runnable updater = new Runnable() {

        @Override
        public void run() {
            updateTime();
            handler.postDelayed(this, 1_000);
        }
    };

    @Override
    protected void onCreate(final Bundle icycle) {
        super.onCreate(icycle);
        final File sampleFile;
        final Intent intent = getIntent();
        if (intent != null) {
            maxDuration = intent.getIntExtra("com.solrafen.snappii.soundrecorder.DURATION_LIMIT", 0);
            bitRate = intent.getIntExtra("com.solrafen.snappii.soundrecorder.BITRATE", 320 * 1024);
            final Uri outputUri = intent.getParcelableExtra("com.solrafen.snappii.soundrecorder.OUTPUT");
            // The output extra's path becomes the sample file; without that extra the Recorder is
            // given null.
            sampleFile = outputUri != null ? new File(outputUri.getPath()) : null;
        } else {
            sampleFile = null;
        }
        //noinspection deprecation
        mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "SoundRecorder");
        setContentView(R.layout.recorder_activity);
        timeFormat = getResources().getString(R.string.timer_format);
        recorder = new Recorder();
        recorder.setMaxDuration(maxDuration);
        recorder.setOnStateChangedListener(this);
        recorder.setSampleFile(sampleFile);
        // On recreation the state written in onSaveInstanceState is reapplied to the newly
        // configured Recorder.
        if (icycle != null) {
            recorder.restoreState(icycle);
        }
        recordButton = findViewById(R.id.recordButton);
        resetButton = findViewById(R.id.resetButton);
        doneButton = findViewById(R.id.doneButton);
        visualizer = findViewById(R.id.vumeter);
        timer = findViewById(R.id.timer);
        maxDurationView = findViewById(R.id.maxDurationView);

        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recordButtonClick();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                done();
            }
        });

        visualizer.attachRecorder(recorder);
        if (maxDuration > 0) {
            setTimeToView(maxDurationView, maxDuration);
            maxDurationView.setVisibility(View.VISIBLE);
        } else {
            maxDurationView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the recorded file as a file URI in the result data and closes the screen.
     */
    private void done() {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(recorder.sampleFile())));
        finish();
    }

    /**
     * Any state other than playing or idle, such as recording, falls to the last branch and stops
     * the recorder; an idle recorder that already holds a sample plays it rather than recording
     * over it.
     */
    private void recordButtonClick() {
        // recorder states: 0 - idle, 1 - recording, 2 - playing
        if (recorder.state() == Recorder.PLAYING_STATE) {
            recorder.stopPlayback();
        } else if (recorder.state() == Recorder.IDLE_STATE && recorder.sampleLength() > 0) {
            recorder.startPlayback();
        } else if (recorder.state() == Recorder.IDLE_STATE && recorder.sampleLength() == 0) {
            recorder.startRecording(bitRate, NewSoundRecorderActivity.this);
        } else {
            recorder.stop();
        }
    }

    private void reset() {
        // Deletion runs 300 ms after the tap and is posted on the reset button's own queue rather
        // than on handler, so stopUpdating does not cancel it.
        resetButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                recorder.delete();
            }

        }, 300);
    }

    /**
     * The content buttons are hidden for every error code; codes not listed below leave message
     * null and show no dialog.
     */
    @Override
    public void onError(int error) {
        setContentButtonsVisibility(false);
        final Resources res = getResources();
        String message = null;
        switch (error) {
            case Recorder.SDCARD_ACCESS_ERROR:
                message = res.getString(R.string.error_sdcard_access);
                break;
            case Recorder.INTERNAL_ERROR:
            case Recorder.IN_CALL_RECORD_ERROR:
                message = res.getString(R.string.error_app_internal);
                break;
            case Recorder.FILE_NOT_SPECIFIED_ERROR:
                message = res.getString(R.string.error_file_not_specified);
                break;
        }
        if (message != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_dialog_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_ok, null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Posting with no delay refreshes the timer at once, after which updater repeats every second.
     */
    private boolean startUpdating() {
        return handler.post(updater);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopUpdating();
    }

    // Called when we're back
    @Override
    protected void onResume() {
        super.onResume();
        // onPause stops the refresh, so it is restarted only if recording is still in progress.
        if (recorder != null && recorder.state() == Recorder.RECORDING_STATE) {
            startUpdating();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the Recorder state that restoreState reads back in onCreate.
        recorder.saveState(outState);
    }

    @Override
    public void onStateChanged(int state) {
        // Button icon states are 0 mic, 1 pause, 2 play. Idle frees the wake lock if held and
        // shows mic when nothing is recorded or play when a sample exists; playing and recording
        // both take the wake lock and show pause, and only recording starts the timer and hides
        // done and reset.
        switch (state) {
            case Recorder.IDLE_STATE:
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                final boolean hasContent = recorder.sampleLength() != 0;
                setContentButtonsVisibility(hasContent);
                setRecordButtonState(!hasContent ? 0 : 2);
                stopUpdating();
                break;
            case Recorder.PLAYING_STATE:
                mWakeLock.acquire();
                setRecordButtonState(1);
                break;
            case Recorder.RECORDING_STATE:
                mWakeLock.acquire();
                startUpdating();
                setContentButtonsVisibility(false);
                setRecordButtonState(1);
                break;
        }
    }

    @Override
    protected void onStop() {
        // The Recorder's stop is called on every onStop, whatever its current state.
        recorder.stop();
        super.onStop();
    }

    private void setContentButtonsVisibility(boolean isContent) {
        doneButton.setVisibility(isContent ? View.VISIBLE : View.GONE);
        resetButton.setVisibility(isContent ? View.VISIBLE : View.GONE);
    }

    private void setRecordButtonState(int state) {
        Log.d(TAG, "Set record button state " + state);
        switch (state) {
            case 0:
                recordButton.setImageResource(R.drawable.ic_mic);
                break;
            case 1:
                recordButton.setImageResource(R.drawable.ic_pause);
                break;
            case 2:
                recordButton.setImageResource(R.drawable.ic_play);
                break;
        }
    }

    private void setTimeToView(TextView v, int time) {
        // For a time of 125 the format string receives minutes 2 and seconds 5.
        final CharSequence text = String.format(timeFormat, time / 60, time % 60);
        v.setText(text);
    }

    private void stopUpdating() {
        // Removes every pending updater run queued on handler, then draws the final time once so
        // the display matches the stopped state.
        handler.removeCallbacksAndMessages(null);
        updateTime();
    }

    private void updateTime() {
        // While recording the live progress is shown; in other states the stored sample length, so
        // after stopping the timer shows the clip's length.
        final int time = recorder.state() == Recorder.RECORDING_STATE
                ? recorder.progress()
                : recorder.sampleLength();
        setTimeToView(timer, time);
    }
}
