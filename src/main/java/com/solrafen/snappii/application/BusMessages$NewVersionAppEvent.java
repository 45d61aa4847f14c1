package com.solrafen.snappii.application;

public class BusMessages$NewVersionAppEvent {
    public final long appId;
    public final int appBranch;
    public final String appName;

    public BusMessages$NewVersionAppEvent(long appId, int appBranch, String appName) {
        this.appId = appId;
        this.appBranch = appBranch;
        this.appName = appName;
    }
}
