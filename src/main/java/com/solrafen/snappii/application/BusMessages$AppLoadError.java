package com.solrafen.snappii.application;

public class BusMessages$AppLoadError {
    public final SnappiiAppModule appModule;
    public final AppLoadRequest appLoadRequest;
    public final Exception exception;

    public BusMessages$AppLoadError(SnappiiAppModule appModule, AppLoadRequest appLoadRequest, Exception exception) {
        this.appModule = appModule;
        this.appLoadRequest = appLoadRequest;
        this.exception = exception;
    }
}
