package com.solrafen.snappii.application;

public class BusMessages$RefreshApplication {
}
