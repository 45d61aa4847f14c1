package com.solrafen.snappii.network.exceptions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import timber.log.Timber;

public class SnappiiApiExceptionHelper {

    /**
     * Turns an error answer of the server ({"error":{"code":N,"message":"..."}}) into its exception;
     * a body that is not such an object gives an UNKNOWN error with the body or the HTTP code as message.
     */
    public static SnappiiClientException fromResponse(String body, int httpCode) {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject() && element.getAsJsonObject().has("error")) {
                JsonObject error = element.getAsJsonObject().getAsJsonObject("error");
                int code = error.has("code") ? error.get("code").getAsInt() : 0;
                String message = error.has("message") ? error.get("message").getAsString() : "";
                if (SnappiiApiErrorCode.fromCode(code) == SnappiiApiErrorCode.AUTHENTICATION_TOKEN_EXPIRED) {
                    return new AuthenticationTokenExpiredException(code, message);
                }
                return new SnappiiApiException(code, message);
            }
        } catch (Exception e) {
            Timber.d(e, "not an error object");
        }
        return new SnappiiApiException(0, body == null || body.isEmpty() ? "HTTP " + httpCode : body);
    }

    private static boolean hasCode(Throwable exception, SnappiiApiErrorCode code) {
        while (exception != null) {
            if (exception instanceof SnappiiApiException) {
                return ((SnappiiApiException) exception).getSnappiiApiErrorCode() == code;
            }
            exception = exception.getCause();
        }
        return false;
    }

    public static boolean isAppDisabledException(Throwable exception) {
        return hasCode(exception, SnappiiApiErrorCode.APP_DISABLED);
    }

    public static boolean isUserDisabledException(Throwable exception) {
        return hasCode(exception, SnappiiApiErrorCode.USER_DISABLED);
    }
}
