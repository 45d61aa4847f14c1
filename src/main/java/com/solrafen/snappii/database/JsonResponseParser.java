package com.solrafen.snappii.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.transferobjects.CommunityQuestionsResult;
import com.solrafen.snappii.utils.Aggregates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the request processor's answers. JSON answers are {"result": X} (see DECISIONS.md, the
 * server wire protocol); X is read here.
 */
public abstract class JsonResponseParser {

    private static JSONObject result(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        return json.has("result") ? json.getJSONObject("result") : json;
    }

    private static JsonObject gsonResult(String response) {
        JsonObject json = JsonParser.parseString(response).getAsJsonObject();
        JsonElement result = json.get("result");
        return result != null && result.isJsonObject() ? result.getAsJsonObject() : json;
    }

    public static boolean isAddReviewSuccess(String response) {
        try {
            return gsonResult(response).has("id");
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static List<String> parseAffectedPrimaryKeys(String response) {
        List<String> keys = new ArrayList<>();
        JsonElement affected = gsonResult(response).get("affectedPrimaryKeys");
        if (affected != null && affected.isJsonArray()) {
            for (JsonElement key : affected.getAsJsonArray()) {
                keys.add(key.getAsString());
            }
        }
        return keys;
    }

    public static ConfigVersion parseAppVersionResponse(String response) {
        JsonElement version = gsonResult(response).get("version");
        return new ConfigVersion(version == null || version.isJsonNull() ? null : version.getAsString());
    }

    public static DataSourceCustomCommandResult parseCustomDatasourceCommandResult(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        DataSourceCustomCommandResult result = new DataSourceCustomCommandResult();
        Object data = json.opt("result");
        result.setSuccess(data != null && !json.has("error")
                && (!(data instanceof JSONObject) || ((JSONObject) data).optBoolean("success", true)));
        result.setResult(data == null ? null : data.toString());
        result.setMessage(data instanceof JSONObject ? ((JSONObject) data).optString("message", null) : null);
        return result;
    }

    public static DataSourceAddResult parseDsAddResult(String response) throws JSONException {
        return parseAddResult(result(response));
    }

    private static DataSourceAddResult parseAddResult(JSONObject json) {
        DataSourceAddResult result = new DataSourceAddResult();
        String primaryKey = json.optString("primaryKey", "");
        result.setSnappiiPrimaryKey(primaryKey);
        result.setSuccess(!primaryKey.isEmpty());
        return result;
    }

    private static List<String> parseAffectedKeys(JSONObject json) throws JSONException {
        List<String> keys = new ArrayList<>();
        JSONArray affected = json.optJSONArray("affectedPrimaryKeys");
        for (int i = 0; affected != null && i < affected.length(); i++) {
            keys.add(affected.getString(i));
        }
        return keys;
    }

    public static DataSourceSelectResult parseDsResponse(DataSource dataSource, String response, Aggregates aggregates) throws JSONException {
        return parseSelectResult(dataSource, result(response), aggregates);
    }

    private static DataSourceSelectResult parseSelectResult(DataSource dataSource, JSONObject json, Aggregates aggregates) throws JSONException {
        DataSourceSelectResult result = new DataSourceSelectResult();
        JSONArray rows = json.optJSONArray("items");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            DatasourceItem item = new DatasourceItem();
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = row.isNull(key) ? "" : String.valueOf(row.get(key));
                DataSourceUtils.fillDataSourceItem(dataSource, item, key, value);
                DataSourceUtils.fillAggregateDataSourceItem(dataSource, item, aggregates, key, value);
            }
            item.setDataSourceId(dataSource.getId());
            result.getItems().add(item);
        }
        result.setTotal(json.optInt("total", result.getItems().size()));
        result.setSuccess(true);
        return result;
    }

    public static String parseLinkResponse(String response) throws JSONException {
        return result(response).getString("link");
    }

    public static Map<String, String> parseLocalizationStrings(String response) throws JSONException {
        JSONObject json = result(response);
        if (json.optJSONObject("strings") != null) {
            json = json.getJSONObject("strings");
        }
        Map<String, String> strings = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            strings.put(key, json.getString(key));
        }
        return strings;
    }

    public static DataSourcePackedRequestResult parsePackedRequestResult(Map<String, DataQueryBase> queryMap, String response) throws JSONException {
        JSONObject json = result(response);
        DataSourcePackedRequestResult result = new DataSourcePackedRequestResult();
        for (Map.Entry<String, DataQueryBase> entry : queryMap.entrySet()) {
            DataQueryBase query = entry.getValue();
            JSONObject queryResult = json.optJSONObject(entry.getKey());
            DataSourceOperationResult operationResult;
            if (queryResult == null) {
                operationResult = new DataSourceOperationResult();
            } else if (query instanceof SelectDataQuery) {
                DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(query.getDataSourceId());
                operationResult = parseSelectResult(dataSource, queryResult, ((SelectDataQuery) query).getAggregates());
            } else if (query instanceof AddDataQuery) {
                operationResult = parseAddResult(queryResult);
            } else if (query instanceof UpdateDataQuery) {
                DataSourceUpdateResult updateResult = new DataSourceUpdateResult();
                updateResult.setAffectedPrimaryKeys(parseAffectedKeys(queryResult));
                updateResult.setSuccess(!updateResult.getAffectedPrimaryKeys().isEmpty());
                operationResult = updateResult;
            } else if (query instanceof RemoveDataQuery) {
                DataSourceRemoveResult removeResult = new DataSourceRemoveResult();
                removeResult.setAffectedPrimaryKeys(parseAffectedKeys(queryResult));
                removeResult.setSuccess(!removeResult.getAffectedPrimaryKeys().isEmpty());
                operationResult = removeResult;
            } else {
                operationResult = new DataSourceOperationResult();
            }
            result.setResultFor(entry.getKey(), operationResult);
        }
        return result;
    }

    public static CommunityQuestionsResult parseQuestionsResult(String response) {
        return CommunityQuestionsResult.fromXml(response);
    }

    /**
     * The error text of a verifyOAuth answer; empty when the user is authorized.
     */
    public static String parseVerifyOAuth(String response) {
        try {
            JsonElement error = gsonResult(response).get("error");
            return error == null || error.isJsonNull() ? "" : error.getAsString();
        } catch (RuntimeException e) {
            return e.getMessage();
        }
    }
}
