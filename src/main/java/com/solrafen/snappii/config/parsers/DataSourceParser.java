package com.solrafen.snappii.config.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceBindingSettings;
import com.solrafen.snappii.database.DataSourceCommonSettings;
import com.solrafen.snappii.database.DataSourceExternalDbSettings;
import com.solrafen.snappii.database.DataSourceGeotrackingDynamoDbSettings;
import com.solrafen.snappii.database.DataSourceGeotrackingSettings;
import com.solrafen.snappii.database.DataSourceWebServiceSettings;
import com.solrafen.snappii.database.relationship.Relationship;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the config's "dataSources": each {type, id, guid, name, status, fields[], settings{common,
 * categoryBinding[], WEB_SERVICE | EXTERNAL_DB | GEOTRACKING | GEOTRACKING_DYNAMO_DB},
 * relationships[]} (the shape JsonApi's DataSourceTypeAdapter writes) becomes a DataSource, by id.
 */
public abstract class DataSourceParser {

    public static Map<Integer, DataSource> parseDataSources(JsonElement dataSourcesElement) {
        Map<Integer, DataSource> dataSources = new LinkedHashMap<>();
        for (JsonElement element : dataSourcesElement.getAsJsonArray()) {
            DataSource dataSource = parseDataSource(element.getAsJsonObject());
            dataSources.put(dataSource.getId(), dataSource);
        }
        return dataSources;
    }

    static DataSource parseDataSource(JsonObject json) {
        DataSource dataSource = new DataSource();
        dataSource.setType(DataSource.Type.fromValue(json.get("type").getAsString()));
        dataSource.setId(json.get("id").getAsInt());
        if (json.has("guid")) {
            dataSource.setGuid(json.get("guid").getAsString());
        }
        if (json.has("name")) {
            dataSource.setName(json.get("name").getAsString());
        }
        if (json.has("status")) {
            dataSource.setStatus(json.get("status").getAsString());
        }

        Map<String, DataField> fields = new LinkedHashMap<>();
        JsonElement fieldsElement = json.get("fields");
        if (fieldsElement != null && fieldsElement.isJsonArray()) {
            for (JsonElement field : fieldsElement.getAsJsonArray()) {
                DataField dataField = DataField.parceFromJson(field.getAsJsonObject());
                fields.put(dataField.getId(), dataField);
            }
        }
        dataSource.setFields(fields);

        JsonObject settings = json.has("settings") ? json.getAsJsonObject("settings") : new JsonObject();
        dataSource.setCommonSettings(settings.has("common")
                ? DataSourceCommonSettings.ParseFromJson(settings.getAsJsonObject("common"))
                : new DataSourceCommonSettings());
        List<DataSourceBindingSettings> bindings = new ArrayList<>();
        JsonElement bindingElement = settings.get("categoryBinding");
        if (bindingElement != null && bindingElement.isJsonArray()) {
            for (JsonElement binding : bindingElement.getAsJsonArray()) {
                bindings.add(DataSourceBindingSettings.ParseFromJson(binding.getAsJsonObject()));
            }
        }
        dataSource.setBindingSettings(bindings);
        switch (dataSource.getType()) {
            case WEB_SERVICE:
                if (settings.has("WEB_SERVICE")) {
                    dataSource.setWebSettings(DataSourceWebServiceSettings.ParseFromJson(settings.getAsJsonObject("WEB_SERVICE")));
                }
                break;
            case EXTERNAL_DB:
                if (settings.has("EXTERNAL_DB")) {
                    dataSource.setExtDbSettings(DataSourceExternalDbSettings.ParseFromJson(settings.getAsJsonObject("EXTERNAL_DB")));
                }
                break;
            case GEOTRACKING:
                if (settings.has("GEOTRACKING")) {
                    dataSource.setGeotrackingSettings(DataSourceGeotrackingSettings.ParseFromJson(settings.getAsJsonObject("GEOTRACKING")));
                }
                break;
            case GEOTRACKING_DYNAMO_DB:
                if (settings.has("GEOTRACKING_DYNAMO_DB")) {
                    dataSource.setGeotrackingDynamoDbSettings(DataSourceGeotrackingDynamoDbSettings.ParseFromJson(
                            settings.getAsJsonObject("GEOTRACKING_DYNAMO_DB")));
                }
                break;
            default:
                break;
        }

        List<Relationship> relationships = new ArrayList<>();
        JsonElement relationshipsElement = json.get("relationships");
        if (relationshipsElement != null && relationshipsElement.isJsonArray()) {
            for (JsonElement relationship : (JsonArray) relationshipsElement) {
                relationships.add(Relationship.ParceFromJson(relationship.getAsJsonObject()));
            }
        }
        dataSource.setRelationships(relationships);
        return dataSource;
    }
}
