package com.solrafen.snappii.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The list operations an external database source has commands for:
 * {"query":[{"@command":"select"}, {"@command":"add"}, ...]}.
 */
public class DataSourceExternalDbSettings implements DataSourceActionsProvider {

    private boolean hasSelectCommand;
    private boolean hasAddCommand;
    private boolean hasUpdateCommand;
    private boolean hasDeleteCommand;

    public static DataSourceExternalDbSettings ParseFromJson(JsonObject rootObject) {
        DataSourceExternalDbSettings result = new DataSourceExternalDbSettings();
        JsonElement queryEl = rootObject.get("query");
        JsonArray queries = new JsonArray();
        if (queryEl != null && queryEl.isJsonArray()) {
            queries = queryEl.getAsJsonArray();
        } else if (queryEl != null && queryEl.isJsonObject()) {
            queries.add(queryEl);
        }
        for (JsonElement query : queries) {
            JsonElement command = query.getAsJsonObject().get("@command");
            if (command == null) {
                continue;
            }
            switch (command.getAsString()) {
                case "select":
                    result.hasSelectCommand = true;
                    break;
                case "add":
                    result.hasAddCommand = true;
                    break;
                case "update":
                    result.hasUpdateCommand = true;
                    break;
                case "delete":
                    result.hasDeleteCommand = true;
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean isHasAddCommand() {
        return hasAddCommand;
    }

    @Override
    public boolean isHasDeleteCommand() {
        return hasDeleteCommand;
    }

    @Override
    public boolean isHasSelectCommand() {
        return hasSelectCommand;
    }

    @Override
    public boolean isHasUpdateCommand() {
        return hasUpdateCommand;
    }
}
