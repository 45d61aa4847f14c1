/*
 * Writes the common settings of a data source as a single object with five keys.
 * DataSourceTypeAdapter places this object under settings.common when a data source has common
 * settings.
 */
package com.solrafen.snappii.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.database.DataSourceCommonSettings;

import java.io.IOException;

class CommonSettingsTypeAdapter extends TypeAdapter<DataSourceCommonSettings> {
    @Override
    public void write(JsonWriter writer, DataSourceCommonSettings settings) throws IOException {
        writer.beginObject();
        writer.name("cacheMode").value(settings.getCacheMode());
        writer.name("dataId").value(settings.getDataId());
        // scope is an enum, so it is written as its constant name through name(); renaming a
        // constant changes the string in the output.
        writer.name("scope").value(settings.getScope().name());
        writer.name("timeZone").value(settings.getTimeZone());
        writer.name("copyDataAtLocal").value(settings.isCopyDataAtLocal());
        writer.endObject();
    }

    @Override
    public DataSourceCommonSettings read(JsonReader reader) {
        return null;
    }
}
