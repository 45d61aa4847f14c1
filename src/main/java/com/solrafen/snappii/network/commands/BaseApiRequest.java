package com.solrafen.snappii.network.commands;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseApiRequest<T> implements ApiRequest<T> {
    private final String url;
    private final Map<String, Object> params;
    private final Class<T> responseClass;

    protected BaseApiRequest(RequestBuilder builder, Class<T> responseClass) {
        this.url = builder.url;
        this.params = builder.params;
        this.responseClass = responseClass;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public Class<T> getResponseClass() {
        return responseClass;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Collects the parameters of one command; a null value is left out.
     */
    public static class RequestBuilder<B extends RequestBuilder<B>> {
        final String url;
        final Map<String, Object> params = new LinkedHashMap<>();

        protected RequestBuilder(String url, String command) {
            this.url = url;
            params.put("cmd", command);
            params.put("format", "json");
        }

        @SuppressWarnings("unchecked")
        protected B put(String key, Object value) {
            if (value != null) {
                params.put(key, value);
            }
            return (B) this;
        }
    }
}
