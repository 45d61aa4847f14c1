/*
 * Writes external database settings as an object whose only key, query, holds an array with one
 * {"@command": ...} entry for each enabled command. The entries always come in the fixed order
 * select, add, update, delete.
 */
package com.solrafen.snappii.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.database.DataSourceExternalDbSettings;

import java.io.IOException;

class ExternalDbSettingsTypeAdapter extends TypeAdapter<DataSourceExternalDbSettings> {

    @Override
    public void write(JsonWriter writer, DataSourceExternalDbSettings settings) throws IOException {
        writer.beginObject();
        // For example, with select and delete enabled the output is
        // {"query":[{"@command":"select"},{"@command":"delete"}]}. With no command enabled the
        // array is still written, but empty.
        writer.name("query").beginArray();
        if (settings.isHasSelectCommand()) {
            writer.beginObject();
            writer.name("@command").value("select");
            writer.endObject();
        }
        if (settings.isHasAddCommand()) {
            writer.beginObject();
            writer.name("@command").value("add");
            writer.endObject();
        }
        if (settings.isHasUpdateCommand()) {
            writer.beginObject();
            writer.name("@command").value("update");
            writer.endObject();
        }
        if (settings.isHasDeleteCommand()) {
            writer.beginObject();
            writer.name("@command").value("delete");
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
    }

    @Override
    public DataSourceExternalDbSettings read(JsonReader reader) {
        return null;
    }
}
