package com.solrafen.snappii.audio;

public interface PlaybackSessionListener {

    void onDestroy();

    void onError();

    void onPause();

    void onStop();
}
