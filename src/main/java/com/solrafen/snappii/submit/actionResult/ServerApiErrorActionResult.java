package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.network.exceptions.SnappiiApiException;

public class ServerApiErrorActionResult extends ActionResult {

    private final SnappiiApiException exception;

    public ServerApiErrorActionResult(SnappiiApiException exception) {
        this.exception = exception;
        setSuccess(false);
        setResult(exception.getMessage());
    }

    public SnappiiApiException getException() {
        return exception;
    }
}
