package com.solrafen.snappii.network;

import android.os.AsyncTask;

import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * A GET of a URL with the given query parameters; the answer's text is the task's result and goes
 * to the handler, if there is one, on the main thread.
 */
class GetRequest extends AsyncTask<Object, Void, String> {
    private final OkHttpClient httpClient;
    private final String url;
    private final RequestParams params;
    private final AsyncHandler callback;
    private Exception exception;

    GetRequest(OkHttpClient httpClient, String url, RequestParams params, AsyncHandler callback) {
        this.httpClient = httpClient;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Object... unused) { // the requestor runs it as a raw AsyncTask (an Object[] of no args)
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) params.getParams()).entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            Request request = new Request.Builder().url(urlBuilder.build()).get().build();
            try (Response response = httpClient.newCall(request).execute()) {
                String body = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    exception = SnappiiApiExceptionHelper.fromResponse(body, response.code());
                    return null;
                }
                return body;
            }
        } catch (IOException e) {
            exception = new NetworkException("Network exception", e);
        } catch (Exception e) {
            exception = e;
        }
        Timber.e(exception, "GET %s", url);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback == null) {
            return;
        }
        if (exception != null) {
            callback.onError(exception);
        } else {
            callback.onSuccess(result);
        }
    }
}
