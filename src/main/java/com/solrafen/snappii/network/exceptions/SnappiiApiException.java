package com.solrafen.snappii.network.exceptions;

public class SnappiiApiException extends SnappiiClientException {
    private final SnappiiApiErrorCode snappiiApiErrorCode;
    private final int code;

    public SnappiiApiException(int code, String message) {
        super(message);
        this.code = code;
        this.snappiiApiErrorCode = SnappiiApiErrorCode.fromCode(code);
    }

    public int getCode() {
        return code;
    }

    public SnappiiApiErrorCode getSnappiiApiErrorCode() {
        return snappiiApiErrorCode;
    }
}
