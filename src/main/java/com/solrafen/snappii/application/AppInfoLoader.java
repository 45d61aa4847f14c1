package com.solrafen.snappii.application;

import com.solrafen.snappii.network.exceptions.SnappiiApiException;

/**
 * Fetches the app info from the server and stores it in the app module.
 */
public interface AppInfoLoader {
    void loadAppInfo() throws SnappiiApiException;
}
