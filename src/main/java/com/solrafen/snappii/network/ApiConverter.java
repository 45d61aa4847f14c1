package com.solrafen.snappii.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solrafen.snappii.network.commands.ApiRequest;
import com.solrafen.snappii.network.exceptions.ParseResponseException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Turns a command into its HTTP request to the request processor (a form post of its parameters),
 * and the answer into the command's response class, or an error answer into its exception.
 */
class ApiConverter {
    private final Gson gson;

    ApiConverter(Gson gson) {
        this.gson = gson;
    }

    SnappiiClientException handleAPIError(String body, int code) {
        Timber.e("<- API error %d: %s", code, body);
        return SnappiiApiExceptionHelper.fromResponse(body, code);
    }

    Request toRequest(ApiRequest apiRequest, String correlationId) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) apiRequest.getParams()).entrySet()) {
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Timber.d("-> %s; %s", correlationId, apiRequest.getParams().get("cmd"));
        return new Request.Builder()
                .url(apiRequest.getUrl())
                .header("X-Correlation-Id", correlationId)
                .post(form.build())
                .build();
    }

    Object toResponse(ResponseBody body, ApiRequest apiRequest, String correlationId) throws IOException, SnappiiClientException {
        String text = body.string();
        Timber.d("<- %s; %s", correlationId, text);
        Class responseClass = apiRequest.getResponseClass();
        if (responseClass == String.class) {
            return text;
        }
        try {
            return gson.fromJson(text, responseClass);
        } catch (JsonParseException e) {
            throw new ParseResponseException(text, e.getMessage(), e);
        }
    }
}
