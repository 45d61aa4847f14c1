package com.solrafen.snappii.application;

public class BusMessages$OAuthRegistrationEvent {
    public final int datasourceId;
    public final int submitTaskRecordId;

    public BusMessages$OAuthRegistrationEvent(int datasourceId, int submitTaskRecordId) {
        this.datasourceId = datasourceId;
        this.submitTaskRecordId = submitTaskRecordId;
    }
}
