package com.solrafen.snappii.application;

public class BusMessages$OAuthRegistrationEvent {
    public final int datasourceId;
    public final long submitTaskRecordId;

    public BusMessages$OAuthRegistrationEvent(int datasourceId, long submitTaskRecordId) {
        this.datasourceId = datasourceId;
        this.submitTaskRecordId = submitTaskRecordId;
    }
}
