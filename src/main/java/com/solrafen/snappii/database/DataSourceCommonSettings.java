/*
 * Parses and holds a data source's shared settings from JSON. Only "cacheMode" is required. Each
 * optional key overwrites a field default only when present; otherwise scope stays GLOBAL, dataId
 * -1, timeZone 0 and copyDataAtLocal false.
 */
package com.solrafen.snappii.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DataSourceCommonSettings {

    public static DataSourceCommonSettings ParseFromJson(JsonObject rootObject) {

        DataSourceCommonSettings result = new DataSourceCommonSettings();

        // A missing "cacheMode" makes get return null, so getAsString throws NullPointerException.
        result.setCacheMode(rootObject.get("cacheMode").getAsString());

        JsonElement dataIdEl = rootObject.get("dataId");
        // Optional values that are present must still convert, or the getAs call throws.
        if (dataIdEl != null) {
            result.setDataId(dataIdEl.getAsInt());
        }

        JsonElement scopeEl = rootObject.get("scope");
        if (scopeEl != null) {
            // An unrecognised scope string becomes GLOBAL through Scope.fromValue, the same as an
            // absent key.
            result.setScope(DataSource.Scope.fromValue(scopeEl.getAsString()));
        }

        JsonElement timeZoneEl = rootObject.get("timeZone");
        if (timeZoneEl != null) {
            result.setTimeZone(timeZoneEl.getAsInt());
        }

        JsonElement copyDataAtLoc = rootObject.get("copyDataAtLocal");
        if (copyDataAtLoc != null) {
            result.setCopyDataAtLocal(rootObject.get("copyDataAtLocal").getAsBoolean());
        }

        // Only the key's presence matters. Its value is never read, so even an empty command sets
        // the flag.
        if (rootObject.has("customSelectCommand"))
            result.setHasCustomSelectCommand(true);

        return result;
    }

    private DataSource.Scope scope = DataSource.Scope.GLOBAL; //let default scope be global
    /**
     * Stays -1 when the JSON has no "dataId".
     */
    private int dataId = -1;
    private String cacheMode = "";
    private int timeZone = 0;
    private boolean copyDataAtLocal = false;
    /**
     * Stays false unless the parser sees the key; nothing here stores the command itself.
     */
    private boolean hasCustomSelectCommand;

    public String getCacheMode() {
        return cacheMode;
    }

    public int getDataId() {
        return dataId;
    }

    public DataSource.Scope getScope() {
        return scope;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public boolean isCopyDataAtLocal() {
        return copyDataAtLocal;
    }

    public boolean isHasCustomSelectCommand() {
        return hasCustomSelectCommand;
    }

    public void setCacheMode(String cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setCopyDataAtLocal(boolean copyDataAtLocal) {
        this.copyDataAtLocal = copyDataAtLocal;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public void setHasCustomSelectCommand(boolean hasCustomSelectCommand) {
        this.hasCustomSelectCommand = hasCustomSelectCommand;
    }

    public void setScope(DataSource.Scope scope) {
        this.scope = scope;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
