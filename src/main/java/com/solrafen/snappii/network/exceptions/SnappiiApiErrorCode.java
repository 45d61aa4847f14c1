package com.solrafen.snappii.network.exceptions;

public enum SnappiiApiErrorCode {
    UNKNOWN(0),
    UNKNOWN_COMMAND(1),
    INVALID_PARAMETERS(2),
    INVALID_LOGIN(3),
    USER_ALREADY_EXISTS(4),
    NOT_FOUND(5),
    USER_DISABLED(21),
    APP_DISABLED(22),
    CUSTOM_MESSAGE(42),
    AUTHENTICATION_TOKEN_EXPIRED(50),
    UPLOAD_DATA_INCORRECT_FILE_FORMAT(60),
    UPLOAD_DATA_NO_COLUMN(61),
    UPLOAD_DATA_DUPLICATE_COLUMN(62),
    UPLOAD_DATA_INCORRECT_COLUMN_FORMAT(63);

    private final int code;

    SnappiiApiErrorCode(int code) {
        this.code = code;
    }

    public static SnappiiApiErrorCode fromCode(int code) {
        for (SnappiiApiErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
