/*
 * Writes one relationship as a flat JSON object of its id, type, name and the data source, id
 * field and label field on each side. DataSourceTypeAdapter emits these objects inside its
 * relationships array.
 */
package com.solrafen.snappii.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.database.relationship.Relationship;

import java.io.IOException;

class RelationshipTypeAdapter extends TypeAdapter<Relationship> {
    @Override
    public void write(JsonWriter writer, Relationship relationship) throws IOException {
        writer.beginObject();
        writer.name("id").value(relationship.getId());
        // The type enum is written as its constant name.
        writer.name("type").value(relationship.getType().name());
        writer.name("name").value(relationship.getName());
        // The parent getters map to current* keys and the child getters map to related* keys, so
        // the output names differ from the model's names; keep this pairing when adding a field to
        // either side.
        writer.name("currentDsId").value(relationship.getParentDataSourceId());
        writer.name("currentIdField").value(relationship.getParentIdField());
        writer.name("currentLabelField").value(relationship.getParentLabelField());
        writer.name("relatedDsId").value(relationship.getChildDataSourceId());
        writer.name("relatedIdField").value(relationship.getChildIdField());
        writer.name("relatedLabelField").value(relationship.getChildLabelField());
        writer.name("junctionTableId").value(relationship.getJunctionTableId());
        writer.endObject();
    }

    @Override
    public Relationship read(JsonReader reader) {
        return null;
    }
}
