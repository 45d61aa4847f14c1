package com.solrafen.snappii.json.factories;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The server writes flags as true/false, 0/1 or "0"/"1"/"true"/"false": all of them read as booleans.
 */
public class SnappiiApiAdapterFactory implements TypeAdapterFactory {

    private static final TypeAdapter<Boolean> BOOLEAN_ADAPTER = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    return in.nextDouble() != 0;
                case STRING:
                    String value = in.nextString().trim();
                    return "1".equals(value) || "true".equalsIgnoreCase(value);
                default:
                    return in.nextBoolean();
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (rawType == Boolean.class || rawType == boolean.class) {
            return (TypeAdapter<T>) BOOLEAN_ADAPTER;
        }
        return null;
    }
}
