package com.solrafen.snappii.json.factories;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;

/**
 * Lets a list field take what the server writes for a list with one element or none: a single
 * value becomes a list of it, an empty string an empty list.
 */
public class ArrayListAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!Collection.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement element = JsonParser.parseReader(in);
                if (element.isJsonArray() || element.isJsonNull()) {
                    return delegate.fromJsonTree(element);
                }
                JsonArray array = new JsonArray();
                if (!(element.isJsonPrimitive() && element.getAsString().isEmpty())) {
                    array.add(element);
                }
                return delegate.fromJsonTree(array);
            }
        };
    }
}
