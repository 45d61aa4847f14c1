package com.solrafen.snappii.database;

import com.google.gson.JsonObject;

/**
 * A geotracking source names the DynamoDB source that keeps its points: {"DynamoDataSourceId": N}.
 */
public class DataSourceGeotrackingSettings {

    private int dynamoDataSourceId;

    public static DataSourceGeotrackingSettings ParseFromJson(JsonObject rootObject) {
        DataSourceGeotrackingSettings result = new DataSourceGeotrackingSettings();
        result.dynamoDataSourceId = rootObject.get("DynamoDataSourceId").getAsInt();
        return result;
    }

    public int getDynamoDataSourceId() {
        return dynamoDataSourceId;
    }
}
