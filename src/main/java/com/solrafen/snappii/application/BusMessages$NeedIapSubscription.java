package com.solrafen.snappii.application;

public class BusMessages$NeedIapSubscription {
    public final String callerControlId;

    public BusMessages$NeedIapSubscription(String callerControlId) {
        this.callerControlId = callerControlId;
    }
}
