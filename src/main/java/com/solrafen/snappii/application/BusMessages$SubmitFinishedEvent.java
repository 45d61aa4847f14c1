package com.solrafen.snappii.application;

public class BusMessages$SubmitFinishedEvent {
    public final String formId;

    public BusMessages$SubmitFinishedEvent() {
        this(null);
    }

    public BusMessages$SubmitFinishedEvent(String formId) {
        this.formId = formId;
    }
}
