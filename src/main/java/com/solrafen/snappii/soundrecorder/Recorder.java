package com.solrafen.snappii.soundrecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * Records the microphone into the sample file (AAC in MPEG-4) and plays it back. Lengths and
 * progress are in seconds; states: 0 idle, 1 recording, 2 playing.
 */
public class Recorder implements MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;

    public static final int SDCARD_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int IN_CALL_RECORD_ERROR = 3;
    public static final int FILE_NOT_SPECIFIED_ERROR = 4;

    private static final String SAMPLE_PATH_KEY = "sample_path";
    private static final String SAMPLE_LENGTH_KEY = "sample_length";

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    private int state = IDLE_STATE;
    private long sampleStart;
    private int sampleLength;
    private int maxDuration;
    private File sampleFile;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private OnStateChangedListener listener;

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    /** @param maxDuration seconds, 0 = no limit */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setSampleFile(File sampleFile) {
        this.sampleFile = sampleFile;
    }

    public File sampleFile() {
        return sampleFile;
    }

    public int sampleLength() {
        return sampleLength;
    }

    public int state() {
        return state;
    }

    public int progress() {
        return state == IDLE_STATE ? 0 : (int) ((SystemClock.elapsedRealtime() - sampleStart) / 1000);
    }

    public int getMaxAmplitude() {
        if (state != RECORDING_STATE) {
            return 0;
        }
        try {
            return recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public void saveState(Bundle state) {
        if (sampleFile != null) {
            state.putString(SAMPLE_PATH_KEY, sampleFile.getAbsolutePath());
            state.putInt(SAMPLE_LENGTH_KEY, sampleLength);
        }
    }

    public void restoreState(Bundle state) {
        String path = state.getString(SAMPLE_PATH_KEY);
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            stop();
            sampleFile = file;
            sampleLength = state.getInt(SAMPLE_LENGTH_KEY, 0);
            signalStateChanged(IDLE_STATE);
        }
    }

    public void startRecording(int bitRate, Context context) {
        stop();
        if (sampleFile == null) {
            setError(FILE_NOT_SPECIFIED_ERROR);
            return;
        }
        File dir = sampleFile.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioEncodingBitRate(bitRate);
            recorder.setOutputFile(sampleFile.getAbsolutePath());
            if (maxDuration > 0) {
                recorder.setMaxDuration(maxDuration * 1000);
                recorder.setOnInfoListener(this);
            }
            recorder.prepare();
        } catch (IOException e) {
            Timber.e(e, "Recorder prepare");
            releaseRecorder();
            setError(SDCARD_ACCESS_ERROR);
            return;
        }
        try {
            recorder.start();
        } catch (RuntimeException e) {
            Timber.e(e, "Recorder start");
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            boolean inCall = audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL;
            releaseRecorder();
            setError(inCall ? IN_CALL_RECORD_ERROR : INTERNAL_ERROR);
            return;
        }
        sampleStart = SystemClock.elapsedRealtime();
        setState(RECORDING_STATE);
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Timber.e(e, "Recorder stop");
        }
        releaseRecorder();
        sampleLength = Math.max(1, (int) ((SystemClock.elapsedRealtime() - sampleStart) / 1000));
        setState(IDLE_STATE);
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
    }

    public void startPlayback() {
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(sampleFile.getAbsolutePath());
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Recorder playback");
            player.release();
            player = null;
            setError(e instanceof IOException ? SDCARD_ACCESS_ERROR : INTERNAL_ERROR);
            return;
        }
        sampleStart = SystemClock.elapsedRealtime();
        setState(PLAYING_STATE);
    }

    public void stopPlayback() {
        if (player == null) {
            return;
        }
        player.stop();
        player.release();
        player = null;
        setState(IDLE_STATE);
    }

    public void stop() {
        stopRecording();
        stopPlayback();
    }

    /** Drops the recording; the sample file stays the target of the next one. */
    public void delete() {
        stop();
        if (sampleFile != null && sampleFile.exists() && !sampleFile.delete()) {
            Timber.w("Can't delete %s", sampleFile);
        }
        sampleLength = 0;
        signalStateChanged(IDLE_STATE);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        setError(SDCARD_ACCESS_ERROR);
        return true;
    }

    private void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        signalStateChanged(state);
    }

    private void signalStateChanged(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private void setError(int error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
