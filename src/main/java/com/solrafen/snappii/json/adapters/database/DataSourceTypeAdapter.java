/*
 * Writes a whole data source as one JSON object: the identity scalars first, then the fields
 * array, a settings object and the relationships array. Nested values are not written here. They
 * are handed back to the injected Gson with their runtime class, so when
 * DataSourceTypeAdapterFactory is registered on that Gson, its adapters write them. The settings
 * object holds the common and binding settings, then one key named after the data source type, and
 * that key's content depends on the type.
 */
package com.solrafen.snappii.json.adapters.database;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceBindingSettings;
import com.solrafen.snappii.database.DataSourceCommonSettings;
import com.solrafen.snappii.database.DataSourceExternalDbSettings;
import com.solrafen.snappii.database.DataSourceWebServiceSettings;
import com.solrafen.snappii.database.relationship.Relationship;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class DataSourceTypeAdapter extends TypeAdapter<DataSource> {

    /**
     * The Gson that asked the factory for this adapter; each nested object goes through whatever
     * adapter this Gson resolves for the object's class.
     */
    private final Gson gson;

    public DataSourceTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public void write(JsonWriter writer, DataSource dataSource) throws IOException {
        // A null data source is written as a JSON null rather than an object.
        if (dataSource == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();
        // type is written with getValue(), while the type key inside settings uses the enum
        // constant name, so the two strings need not match.
        writer.name("type").value(dataSource.getType().getValue());
        writer.name("guid").value(dataSource.getGuid());
        writer.name("id").value(dataSource.getId());
        writer.name("name").value(dataSource.getName());
        writer.name("status").value(dataSource.getStatus());

        Map<String, DataField> fields = dataSource.getFields();
        // Only the map's values are written, as an array; the map keys are dropped and the order
        // follows the map's iteration order. A null or empty map leaves out the fields key
        // entirely.
        if (fields != null && !fields.isEmpty()) {
            writer.name("fields").beginArray();
            for (Map.Entry<String, DataField> entry : fields.entrySet()) {
                DataField field = entry.getValue();
                // Passing the runtime class lets a DataField subclass still reach
                // DataFieldTypeAdapter, because the factory matches types with isAssignableFrom.
                gson.toJson(field, field.getClass(), writer);
            }
            writer.endArray();
        }

        // The settings key is written for every non-null data source, even when common and binding
        // settings are both absent, because the type-specific key below is written in every case.
        writer.name("settings");
        writer.beginObject();
        DataSourceCommonSettings common = dataSource.getCommonSettings();
        if (common != null) {
            writer.name("common");
            gson.toJson(common, common.getClass(), writer);
        }

        List<DataSourceBindingSettings> bindings = dataSource.getBindingSettings();
        if (bindings != null && !bindings.isEmpty()) {
            writer.name("categoryBinding").beginArray();
            for (DataSourceBindingSettings setting : bindings) {
                gson.toJson(setting, setting.getClass(), writer);
            }
            writer.endArray();
        }

        // Exactly one key named after the type follows. For example, a WEB_SERVICE source without
        // web settings yields "WEB_SERVICE": null inside settings.
        switch (dataSource.getType()) {
            case WEB_SERVICE:
                writer.name("WEB_SERVICE");
                DataSourceWebServiceSettings webSettings = dataSource.getWebSettings();
                if (webSettings != null) {
                    gson.toJson(webSettings, webSettings.getClass(), writer);
                } else {
                    writer.nullValue();
                }
                break;
            case EXTERNAL_DB:
                writer.name("EXTERNAL_DB");
                DataSourceExternalDbSettings dbSettings = dataSource.getExtDbSettings();
                if (dbSettings != null) {
                    gson.toJson(dbSettings, dbSettings.getClass(), writer);
                } else {
                    writer.nullValue();
                }
                break;
            case GEOTRACKING:
                writer.name("GEOTRACKING");
                // The geotracking types write a one-key object inline instead of delegating to
                // Gson, so no adapter from the factory is involved for their settings.
                writer.beginObject()
                        .name("DynamoDataSourceId").value(dataSource.getGeotrackingSettings().getDynamoDataSourceId())
                        .endObject();
                break;
            case GEOTRACKING_DYNAMO_DB:
                writer.name("GEOTRACKING_DYNAMO_DB");
                writer.beginObject()
                        .name("DynamoTableName").value(dataSource.getGeotrackingDynamoDbSettings().getTableName())
                        .endObject();
                break;
            default:
                // Any other type still gets its key, taken from the enum constant name, with a
                // null value, so readers can find the type under settings.
                writer.name(dataSource.getType().name());
                writer.nullValue();
        }
        writer.endObject();

        List<Relationship> relationships = dataSource.getRelationships();
        // Like fields, relationships are left out when the list is null or empty; each one is
        // written by RelationshipTypeAdapter through Gson.
        if (relationships != null && !relationships.isEmpty()) {
            writer.name("relationships").beginArray();
            for (Relationship relationship : relationships) {
                gson.toJson(relationship, relationship.getClass(), writer);
            }
            writer.endArray();
        }
        writer.endObject();
    }

    @Override
    public DataSource read(JsonReader reader) {
        return null;
    }
}
