package com.solrafen.snappii.database;

import com.google.gson.JsonObject;

/**
 * The DynamoDB table that keeps geotracking points: {"DynamoTableName": "t"}.
 */
public class DataSourceGeotrackingDynamoDbSettings {

    private String tableName;

    public static DataSourceGeotrackingDynamoDbSettings ParseFromJson(JsonObject rootObject) {
        DataSourceGeotrackingDynamoDbSettings result = new DataSourceGeotrackingDynamoDbSettings();
        result.tableName = rootObject.get("DynamoTableName").getAsString();
        return result;
    }

    public String getTableName() {
        return tableName;
    }
}
