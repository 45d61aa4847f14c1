package com.solrafen.snappii.application;

public class BusMessages$ShowProgressBar {
    public final String label;

    public BusMessages$ShowProgressBar() {
        this(null);
    }

    public BusMessages$ShowProgressBar(String label) {
        this.label = label;
    }
}
