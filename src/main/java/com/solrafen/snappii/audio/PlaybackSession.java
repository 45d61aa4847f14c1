/*
 * Base for a playback handle that carries its track and at most one listener, which the controller
 * notifies through package-private hooks.
 */
package com.solrafen.snappii.audio;

import java.lang.ref.WeakReference;

public abstract class PlaybackSession {

    /**
     * Held weakly so the session does not keep a bound listener alive; once it is collected, every
     * notification becomes a no-op.
     */
    private WeakReference playbackListener;

    private AudioTrack track;

    public PlaybackSession(AudioTrack track) {
        this.track = track;
    }

    private boolean hasListener() {
        return playbackListener != null
                && playbackListener.get() != null
                && !playbackListener.isEnqueued();
    }

    /**
     * Replaces any earlier listener.
     */
    public void bindListener(PlaybackSessionListener playbackListener) {
        this.playbackListener = new WeakReference<>(playbackListener);
    }

    /**
     * Called by the controller when the session is replaced; onDestroy fires before the listener
     * is dropped.
     */
    void destroy() {
        if (hasListener()) {
            ((PlaybackSessionListener) playbackListener.get()).onDestroy();
        }
        unbindListener();
    }

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public AudioTrack getTrack() {
        return track;
    }

    public abstract boolean isPlaying();

    void notifyError() {
        if (hasListener()) {
            ((PlaybackSessionListener) playbackListener.get()).onError();
        }
    }

    void notifyPaused() {
        if (hasListener()) {
            ((PlaybackSessionListener) playbackListener.get()).onPause();
        }
    }

    void notifyStop() {
        if (hasListener()) {
            ((PlaybackSessionListener) playbackListener.get()).onStop();
        }
    }

    public abstract void pause();

    public abstract void play();

    public abstract void seekTo(int msec);

    public abstract void stop();

    public void unbindListener() {
        this.playbackListener = null;
    }

}
