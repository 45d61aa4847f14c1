package com.solrafen.snappii.utils;

import android.os.SystemClock;

/**
 * An action that takes effect only when asked twice within the interval (press back twice to exit).
 */
public class DoubleActionHandler {
    private final long interval;
    private long firstTime = 0;

    public DoubleActionHandler(long interval) {
        this.interval = interval;
    }

    public void cancel() {
        firstTime = 0;
    }

    /**
     * @return true on the second call within the interval
     */
    public boolean execute() {
        long now = SystemClock.elapsedRealtime();
        if (firstTime != 0 && now - firstTime <= interval) {
            firstTime = 0;
            return true;
        }
        firstTime = now;
        return false;
    }
}
