package com.solrafen.snappii.json.factories;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.parsers.ColorParser;
import com.solrafen.snappii.config.themes.common.Color;

import java.io.IOException;

/**
 * Gson adapters for the value shapes of the app config: flags written 0/1 (or "0"/"1"), colors
 * written {alpha, red, green, blue} (or {value}, or a number) into int and Color fields, and field
 * ids written "&lt;fieldId&gt;" or as a per-data-source array.
 */
public class ConfigAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Class<? super T> type = typeToken.getRawType();
        TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        if (type == boolean.class || type == Boolean.class) {
            return (TypeAdapter<T>) new ElementAdapter<Boolean>(elementAdapter, gson.getDelegateAdapter(this, typeToken)) {
                @Override
                Boolean fromJson(JsonElement element) {
                    String value = element.getAsString();
                    return "1".equals(value) || "true".equalsIgnoreCase(value);
                }
            };
        }
        if (type == int.class || type == Integer.class) {
            return (TypeAdapter<T>) new ElementAdapter<Integer>(elementAdapter, gson.getDelegateAdapter(this, typeToken)) {
                @Override
                Integer fromJson(JsonElement element) {
                    return element.isJsonObject() ? colorValue(element.getAsJsonObject()) : element.getAsInt();
                }
            };
        }
        if (type == Color.class) {
            return (TypeAdapter<T>) new ElementAdapter<Color>(elementAdapter, gson.getDelegateAdapter(this, typeToken)) {
                @Override
                Color fromJson(JsonElement element) {
                    return new Color(element.isJsonObject() ? colorValue(element.getAsJsonObject()) : element.getAsInt());
                }
            };
        }
        if (type == FieldId.class) {
            return (TypeAdapter<T>) new ElementAdapter<FieldId>(elementAdapter, null) {
                @Override
                FieldId fromJson(JsonElement element) {
                    return FieldId.parseFromJson(element);
                }

                @Override
                public void write(JsonWriter out, FieldId value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.getId());
                    }
                }
            };
        }
        return null;
    }

    private static int colorValue(JsonObject color) {
        return color.has("value") ? color.get("value").getAsInt() : ColorParser.jsonToColor(color);
    }

    /**
     * Reads a value through its JSON element; writes as Gson does by default.
     */
    private abstract static class ElementAdapter<V> extends TypeAdapter<V> {

        private final TypeAdapter<JsonElement> elementAdapter;
        private final TypeAdapter delegate;

        ElementAdapter(TypeAdapter<JsonElement> elementAdapter, TypeAdapter delegate) {
            this.elementAdapter = elementAdapter;
            this.delegate = delegate;
        }

        abstract V fromJson(JsonElement element);

        @Override
        public V read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return fromJson(elementAdapter.read(in));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void write(JsonWriter out, V value) throws IOException {
            delegate.write(out, value);
        }
    }
}
