package com.solrafen.snappii.application;

/**
 * Passes who runs which app to the crash reporter once the app is loaded.
 */
public interface CrashReportDataMaker {
    void make();
}
