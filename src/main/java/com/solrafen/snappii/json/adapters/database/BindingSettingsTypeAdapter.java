/*
 * Writes one category binding setting as a flat JSON object with the keys childDsId, childIdField,
 * idField and labelField, in that order. DataSourceTypeAdapter emits these objects as the elements
 * of its categoryBinding array, inside the settings object.
 */
package com.solrafen.snappii.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.database.DataSourceBindingSettings;

import java.io.IOException;

class BindingSettingsTypeAdapter extends TypeAdapter<DataSourceBindingSettings> {

    @Override
    public void write(JsonWriter writer, DataSourceBindingSettings settings) throws IOException {
        writer.beginObject();
        writer.name("childDsId").value(settings.getChildDsId());
        writer.name("childIdField").value(settings.getChildIdField());
        writer.name("idField").value(settings.getIdField());
        writer.name("labelField").value(settings.getLabelField());
        writer.endObject();
    }

    @Override
    public DataSourceBindingSettings read(JsonReader reader) {
        return null;
    }
}
