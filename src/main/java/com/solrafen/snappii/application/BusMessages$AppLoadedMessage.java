package com.solrafen.snappii.application;

public class BusMessages$AppLoadedMessage {
    public final SnappiiAppModule appModule;

    public BusMessages$AppLoadedMessage(SnappiiAppModule appModule) {
        this.appModule = appModule;
    }
}
