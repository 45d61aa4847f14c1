package com.solrafen.snappii.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One OkHttp client (one connection pool and dispatcher) for the app; callers that need other
 * timeouts derive theirs with newBuilder().
 */
public class HttpClientFactory {
    private static OkHttpClient httpClient;

    public static synchronized OkHttpClient createHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .build();
        }
        return httpClient;
    }
}
