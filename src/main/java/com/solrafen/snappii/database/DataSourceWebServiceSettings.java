package com.solrafen.snappii.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A web-service source: which operations it has, its OAuth mode ("none", "user", ...) and the
 * parameters its select request takes:
 * {"add":true, "update":true, "delete":true, "oAuthMode":"user",
 *  "select":{"requestParams":{"params":[{"@name":"p", "required":true}]}}}.
 */
public class DataSourceWebServiceSettings implements DataSourceActionsProvider {

    private boolean hasSelectCommand;
    private boolean hasAddCommand;
    private boolean hasUpdateCommand;
    private boolean hasDeleteCommand;
    private String oAuthMode = "none";
    private HashMap<String, WebServiceRequestParam> selectRequestParams = new LinkedHashMap<>();

    public static DataSourceWebServiceSettings ParseFromJson(JsonObject rootObject) {
        DataSourceWebServiceSettings result = new DataSourceWebServiceSettings();
        result.hasAddCommand = isTrue(rootObject.get("add"));
        result.hasUpdateCommand = isTrue(rootObject.get("update"));
        result.hasDeleteCommand = isTrue(rootObject.get("delete"));
        JsonElement oAuthModeEl = rootObject.get("oAuthMode");
        if (oAuthModeEl != null && !oAuthModeEl.isJsonNull()) {
            result.oAuthMode = oAuthModeEl.getAsString();
        }
        JsonElement selectEl = rootObject.get("select");
        if (selectEl != null && selectEl.isJsonObject()) {
            result.hasSelectCommand = true;
            JsonElement requestParams = selectEl.getAsJsonObject().get("requestParams");
            JsonElement params = requestParams != null && requestParams.isJsonObject()
                    ? requestParams.getAsJsonObject().get("params") : null;
            if (params != null && params.isJsonArray()) {
                for (JsonElement paramEl : params.getAsJsonArray()) {
                    JsonObject paramObject = paramEl.getAsJsonObject();
                    WebServiceRequestParam param = new WebServiceRequestParam();
                    param.name = paramObject.get("@name").getAsString();
                    param.required = isTrue(paramObject.get("required"));
                    result.selectRequestParams.put(param.name, param);
                }
            }
        }
        return result;
    }

    private static boolean isTrue(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    public String getoAuthMode() {
        return oAuthMode;
    }

    public HashMap<String, WebServiceRequestParam> getSelectRequestParams() {
        return selectRequestParams;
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

    public static class WebServiceRequestParam {
        public String name;
        public boolean required;
    }
}
