package com.solrafen.snappii.network;

import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

/**
 * A POST of the parameters to a URL (form fields; a multipart form when a file is among them).
 * The answer's text, or the error, comes back as a SyncCallResult.
 */
class PostRequest {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final OkHttpClient httpClient;
    private final String requestId;
    private final String url;
    private final RequestParams params;

    PostRequest(OkHttpClient httpClient, String requestId, String url, RequestParams params) {
        this.httpClient = httpClient;
        this.requestId = requestId;
        this.url = url;
        this.params = params;
    }

    private RequestBody createBody() throws IOException {
        Map<String, Object> values = params.getParams();
        boolean multipart = false;
        for (Object value : values.values()) {
            multipart |= value instanceof File || value instanceof InputStream;
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                form.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
            } else if (value instanceof InputStream) {
                byte[] bytes = IOUtils.toByteArray((InputStream) value);
                form.addFormDataPart(entry.getKey(), entry.getKey(), RequestBody.create(OCTET_STREAM, bytes));
            } else {
                form.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        return form.build();
    }

    SyncCallResult execute() {
        SyncCallResult result = new SyncCallResult();
        try {
            Request request = new Request.Builder().url(url).header("X-Correlation-Id", requestId).post(createBody()).build();
            try (Response response = httpClient.newCall(request).execute()) {
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    result.validResponse = body;
                    Timber.d("<- %s:%s", requestId, body.length() > 500 ? body.substring(0, 500) : body);
                } else {
                    setError(result, SnappiiApiExceptionHelper.fromResponse(body, response.code()));
                }
            }
        } catch (IOException e) {
            setError(result, new NetworkException("Network exception", e));
        } catch (Exception e) {
            setError(result, new SnappiiClientException(e));
        }
        return result;
    }

    private void setError(SyncCallResult result, SnappiiClientException exception) {
        Timber.e(exception, "<- %s; request error", requestId);
        result.exception = exception;
        result.errorMessage = String.valueOf(exception.getMessage());
        result.errorCode = exception instanceof SnappiiApiException ? ((SnappiiApiException) exception).getCode() : -1;
    }
}
