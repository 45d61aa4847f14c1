package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.network.exceptions.NetworkException;

/**
 * A task that could not reach the server. Such a submission stays in the offline queue.
 */
public class NetworkErrorActionResult extends ActionResult {

    private boolean offline;

    public static NetworkErrorActionResult from(NetworkException e) {
        NetworkErrorActionResult result = new NetworkErrorActionResult();
        result.setSuccess(false);
        result.setResult(e.getMessage());
        result.offline = true;
        return result;
    }

    public boolean isOffline() {
        return offline;
    }
}
