package com.solrafen.snappii.logger;

import timber.log.Timber;

/**
 * The app's analytics events; with no analytics service in this build they go to the log.
 */
public class Analytics {

    public static void logEvent(Object event) {
        Timber.i("Analytics: %s", event);
    }
}
