package com.solrafen.snappii.application;

public class BusMessages$ChangeTab {
    public final String tabId;

    public BusMessages$ChangeTab(String tabId) {
        this.tabId = tabId;
    }
}
