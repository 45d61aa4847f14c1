package com.solrafen.snappii.application;

public class BusMessages$LogoutUser {
}
