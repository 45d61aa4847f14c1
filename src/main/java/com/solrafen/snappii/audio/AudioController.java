/*
 * Process-wide audio player that drives one MediaPlayer through the AudioPlayerState machine and
 * reports pause, stop and error events to the current PlaybackSession. Callers get a session from
 * createPlaybackSession and call play on it. play swaps in the session if its track id differs,
 * then sets the data source and prepares asynchronously; onPrepared starts playback after
 * requesting audio focus. Pause and stop abandon focus, completion maps to stop, and errors reset
 * the player. The inner session class reads the same player and state fields, and many checks
 * compare states by enum order.
 */
package com.solrafen.snappii.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import timber.log.Timber;

public class AudioController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    private static AudioController instance;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private PlaybackSession playbackSession;
    private AudioPlayerState playerState;

    private AudioController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initMediaPlayer();
    }

    private void destroyPlaybackSession() {
        if (playbackSession != null) {
            playbackSession.destroy();
            playbackSession = null;
        }
    }

    /**
     * The first caller's application context is kept; contexts passed later are ignored.
     */
    public static AudioController getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Every fresh player routes its prepared, completion and error callbacks back to this
     * controller, so a replaced player feeds the same state machine.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        playerState = AudioPlayerState.NOT_INITIALIZED;
    }

    private void notifyError() {
        if (playbackSession != null) {
            playbackSession.notifyError();
        }
    }

    private void notifyPaused() {
        if (playbackSession != null) {
            playbackSession.notifyPaused();
        }
    }

    private void notifyStopped() {
        if (playbackSession != null) {
            playbackSession.notifyStop();
        }
    }

    private void pause() {
        // PAUSED is accepted too, so a second pause repeats the pause and notifies the listener
        // again.
        if (AudioPlayerState.PLAYING.equals(playerState) || AudioPlayerState.PAUSED.equals(playerState)) {
            Timber.d("Pause player");
            pausePlayer();
            notifyPaused();
        }
    }

    private void pausePlayer() {
        mediaPlayer.pause();
        audioManager.abandonAudioFocus(this);
        playerState = AudioPlayerState.PAUSED;
    }

    private void play(PlaybackSession playbackSession) {
        // A null session clears both the player and the current session.
        if (playbackSession == null) {
            reset();
            destroyPlaybackSession();
            return;
        }
        Timber.d("Play track Id = " + playbackSession.getTrack().getId());
        // The same track id resumes. Any other track resets the player, destroys the old session
        // so its listener gets onDestroy, and starts preparing the new URL.
        if (this.playbackSession == null || !playbackSession.getTrack().getId().equals(this.playbackSession.getTrack().getId())) {
            reset();
            destroyPlaybackSession();
            this.playbackSession = playbackSession;
            prepareAndPlay(playbackSession);
        } else {
            resume(playbackSession);
        }
    }

    /**
     * Runs only the steps the state still needs: from NOT_INITIALIZED it sets the source, and only
     * if that succeeds does INITIALIZED lead on to prepareAsync.
     */
    private void prepareAndPlay(PlaybackSession playbackSession) {
        if (mediaPlayer == null) {
            initMediaPlayer();
        }
        if (AudioPlayerState.NOT_INITIALIZED.equals(playerState)) {
            setDataSource(playbackSession.getTrack().getUrl());
        }
        if (AudioPlayerState.INITIALIZED.equals(playerState)) {
            prepare();
        }
    }

    private void releasePlayer() {
        Timber.d("Release player");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        initMediaPlayer();
        playerState = AudioPlayerState.NOT_INITIALIZED;
    }

    private void reset() {
        // A preparing player is released and replaced by a new one with listeners reattached,
        // while other states are reset in place; either way the state ends at NOT_INITIALIZED.
        if (AudioPlayerState.PREPARING.equals(playerState)) {
            releasePlayer();
        } else {
            resetPlayer();
        }
    }

    private void resetPlayer() {
        Timber.d("Reset player");
        mediaPlayer.reset();
        playerState = AudioPlayerState.NOT_INITIALIZED;
    }

    private void resume(PlaybackSession playbackSession) {
        // PREPARED, PLAYING, PAUSED and STOPPED start directly, and STOPPED starts from 0 because
        // stopPlayer seeked there. Otherwise the track is prepared again; for example, calling
        // play twice while PREPARING releases the player and restarts preparation.
        if (mediaPlayer != null && playerState.compareTo(AudioPlayerState.PREPARED) >= 0) {
            startPlayer();
        } else {
            if (!AudioPlayerState.NOT_INITIALIZED.equals(playerState)) {
                reset();
            }
            this.playbackSession = playbackSession;
            prepareAndPlay(playbackSession);
        }
    }

    private void startPlayer() {
        Timber.d("Start player for trackId = " + playbackSession.getTrack().getId());
        // Focus is requested on every start, and the result of the request is not checked.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // If the player already plays, playerState is left unchanged.
        if (mediaPlayer.isPlaying()) {
            Timber.d("Media player is playing");
        } else {
            try {
                mediaPlayer.start();
                playerState = AudioPlayerState.PLAYING;
            } catch (IllegalStateException e) {
                Timber.d(e, "Error start player");
            }
        }
    }

    private void stop() {
        // NOT_INITIALIZED and INITIALIZED sort below PREPARING, so nothing has been prepared and
        // no stop notification is sent.
        if (playerState.compareTo(AudioPlayerState.PREPARING) < 0) {
            Timber.d("Player is not initialized");
        } else {
            if (AudioPlayerState.PREPARING.equals(playerState)) {
                releasePlayer();
            } else {
                stopPlayer();
            }
            notifyStopped();
        }
    }

    private void stopPlayer() {
        Timber.d("Stop player");
        // Pausing and seeking to 0 instead of MediaPlayer.stop keeps the player prepared, so
        // resume can start it again without preparing.
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        audioManager.abandonAudioFocus(this);
        playerState = AudioPlayerState.STOPPED;
    }

    public PlaybackSession createPlaybackSession(AudioTrack track) {
        return new PlaybackSessionImpl(track);
    }

    public PlaybackSession getCurrentPlaying() {
        return playbackSession;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Only transient and permanent loss pause. Ducking and regained focus are ignored, so
            // playback does not resume by itself.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Timber.e("on error: " + what + ", " + extra);
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called
        // after it.
        reset();
        notifyError();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins as soon as preparation finishes; there is no separate start call.
        playerState = AudioPlayerState.PREPARED;
        startPlayer();
    }

    public void prepare() {
        try {
            mediaPlayer.prepareAsync();
            // The state becomes PREPARING only if prepareAsync did not throw.
            playerState = AudioPlayerState.PREPARING;
        } catch (IllegalStateException e) {
            Timber.e(e, "Error prepare");
        }
    }

    public void setDataSource(String url) {
        try {
            mediaPlayer.setDataSource(url);
            Timber.d("Load audio from " + url);
            playerState = AudioPlayerState.INITIALIZED;
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Timber.e(e, "Error set data source");
            // On failure the state stays NOT_INITIALIZED and the current session's listener gets
            // onError.
            notifyError();
        }
    }

    /**
     * Each session delegates to the controller and reads its shared state. A session that is no
     * longer current therefore still pauses or stops whatever plays now, and its queries describe
     * the current track.
     */
    private class PlaybackSessionImpl extends PlaybackSession {

        public PlaybackSessionImpl(AudioTrack track) {
            super(track);
        }

        private boolean canGetCurrentPosition() {
            // Position is read in every state except PREPARING.
            return playerState != AudioPlayerState.PREPARING;
        }

        private boolean canGetDuration() {
            return isPlayerReady();
        }

        private boolean canSeekTo() {
            return playerState == AudioPlayerState.PREPARED
                    || playerState == AudioPlayerState.PLAYING
                    || playerState == AudioPlayerState.PAUSED;
        }

        private boolean isPlayerReady() {
            return playerState.compareTo(AudioPlayerState.PREPARED) >= 0;
        }

        @Override
        public int getCurrentPosition() {
            return canGetCurrentPosition() ? mediaPlayer.getCurrentPosition() : 0;
        }

        @Override
        public int getDuration() {
            return canGetDuration() ? mediaPlayer.getDuration() : 0;
        }

        @Override
        public boolean isPlaying() {
            // True for PREPARING, PREPARED and PLAYING, so a track that is still loading already
            // counts as playing.
            return playerState.compareTo(AudioPlayerState.PREPARING) >= 0 && playerState.compareTo(AudioPlayerState.PAUSED) < 0;
        }

        @Override
        public void pause() {
            AudioController.this.pause();
        }

        @Override
        public void play() {
            AudioController.this.play(this);
        }

        @Override
        public void seekTo(int msec) {
            // Seeks are ignored while stopped or before preparation finishes.
            if (canSeekTo()) {
                mediaPlayer.seekTo(msec);
            }
        }

        @Override
        public void stop() {
            AudioController.this.stop();
        }
    }

    /**
     * compareTo checks across this class use declaration order, so reordering constants changes
     * pause, stop, resume and readiness decisions.
     */
    private enum AudioPlayerState {
        NOT_INITIALIZED,  // media player just created or reset to this state
        INITIALIZED,   // setDataSource has been called to set player data source (track url and player state at this state properly initialized)
        PREPARING, // prepare async has been executed
        PREPARED,
        PLAYING,
        PAUSED,
        STOPPED
    }

}
