/*
 * Writes one data field as a JSON object of its type, id, name and boolean flags.
 * DataSourceTypeAdapter emits one of these for each value in a data source's field map, inside its
 * fields array.
 */
package com.solrafen.snappii.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.database.DataField;

import java.io.IOException;

class DataFieldTypeAdapter extends TypeAdapter<DataField> {
    @Override
    public void write(JsonWriter writer, DataField field) throws IOException {
        writer.beginObject();
        // Every key here starts with a capital letter except isHidden; anything reading the output
        // matches these names exactly, so keep the casing as it is when adding keys.
        writer.name("CategoryField").value(field.isCategoryField());
        writer.name("FieldType").value(field.getFieldType());
        writer.name("Id").value(field.getId());
        writer.name("Name").value(field.getName());
        writer.name("PrimaryKey").value(field.isPrimaryKey());
        writer.name("Searchable").value(field.isSearchable());
        writer.name("Sortable").value(field.isSortable());
        writer.name("isHidden").value(field.isHidden());
        writer.endObject();
    }

    @Override
    public DataField read(JsonReader reader) {
        return null;
    }
}
