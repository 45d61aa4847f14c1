/*
 * Sends ApiRequest objects over HTTP through one shared OkHttp client. ApiConverter builds each
 * request and parses each response with a Gson set up here. executeSync tags every call with a
 * random correlation id, runs it on the calling thread, treats any status other than 200 as an API
 * error, and maps failures to client exceptions. execute wraps the same work in an RxJava Single,
 * so nothing runs until subscription and each subscription makes a new call.
 */
package com.solrafen.snappii.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrafen.snappii.json.factories.ArrayListAdapterFactory;
import com.solrafen.snappii.json.factories.EmptyAdapterFactory;
import com.solrafen.snappii.json.factories.SnappiiApiAdapterFactory;
import com.solrafen.snappii.network.commands.ApiRequest;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;

import io.reactivex.Single;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

public class SnappiiApiClient {

    private final OkHttpClient okHttpClient;
    private final ApiConverter apiConverter;
    private static SnappiiApiClient instance;

    private SnappiiApiClient() {
        // The connect, read and write timeouts are all set to 90 seconds on top of what
        // HttpClientFactory provides.
        OkHttpClient.Builder builder = HttpClientFactory.createHttpClient().newBuilder();
        okHttpClient = builder
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();

        // Nulls are written out, and dates must match this pattern exactly, including the literal
        // seven-zero fraction before the zone.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapterFactory(new ArrayListAdapterFactory())
                .registerTypeAdapterFactory(new SnappiiApiAdapterFactory())
                .registerTypeAdapterFactory(new EmptyAdapterFactory())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z")
                .create();

        apiConverter = new ApiConverter(gson);
    }

    private Call createNewCall(ApiRequest apiRequest, String correlationId) {
        Request request = apiConverter.toRequest(apiRequest, correlationId);
        return okHttpClient.newCall(request);
    }

    /**
     * The single instance is created lazily on first use, and the class lock keeps two threads
     * from both creating one.
     */
    public static SnappiiApiClient getInstance() {
        if (instance == null) {
            synchronized (SnappiiApiClient.class) {
                if (instance == null) {
                    instance = new SnappiiApiClient();
                }
            }
        }
        return instance;
    }

    private Object parseResponse(ApiRequest apiRequest, Response response, String correlationId) throws Exception {
        // try-with-resources closes the body after it is read on both the error and success paths.
        try (ResponseBody body = response.body()) {
            int code = response.code();
            // Only 200 counts as success, so 201 or 204 also take the error path. handleAPIError
            // returns the exception that is then thrown, and it gets null when there is no body.
            if (code != 200) {
                throw apiConverter.handleAPIError(body != null ? body.string() : null, code);
            }
            return apiConverter.toResponse(body, apiRequest, correlationId);
        }
    }

    public <T> Single<T> execute(ApiRequest<T> apiRequest) {
        // defer plus create puts the blocking call inside subscription, so the caller picks the
        // thread with subscribeOn.
        return Single.defer(() -> Single.create(emitter -> {
            try {
                T response = executeSync(apiRequest);
                // Once the subscriber is disposed, nothing is emitted. In RxJava a late onError
                // would otherwise go to the global error handler.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(response);
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }));
    }

    public <T> T executeSync(ApiRequest apiRequest) throws SnappiiClientException {
        // A fresh UUID per call ties the error logs below to one request.
        String correlationId = UUID.randomUUID().toString();
        Call call = createNewCall(apiRequest, correlationId);

        try {

            Response response = call.execute();
            return (T) parseResponse(apiRequest, response, correlationId);

        } catch (SnappiiClientException e) {
            Timber.e(e, "<- " + correlationId + "; execute error");
            throw e;

        } catch (IOException e) {
            Timber.e(e, "<- " + correlationId + "; execute error");
            throw new NetworkException("Network exception", e);
        } catch (Exception e) {
            Timber.e(e, "<- " + correlationId + "; execute error");
            throw new SnappiiClientException(e);
        }
    }
}
