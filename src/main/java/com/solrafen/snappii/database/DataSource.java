/*
 * Describes one configured data source: its identity, type and scope, a map of DataField objects
 * and optional per-type settings objects. Callers fill it through setters and then query it. The
 * queries cover field lookup by id, the primary-key and searchable fields, whether the source
 * counts as remote and which actions provider handles its operations. The type must be set before
 * getDataSourceActionsProvider or isRemote is called.
 */
package com.solrafen.snappii.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.solrafen.snappii.database.relationship.Relationship;

import timber.log.Timber;

public class DataSource {

    @SuppressWarnings("unused")
    public enum Type {
        /**
         * Each constant carries the string used for it in configuration JSON.
         */
        SPREADSHEET("spreadsheet"), WEB_SERVICE("webService"), EXTERNAL_DB("externalDb"), FAVORITES("favorites"), GEOTRACKING("geotracking"), GEOTRACKING_DYNAMO_DB("dynamoGeo");

        /**
         * Unknown or null strings fall back to SPREADSHEET rather than failing; for example
         * "sheet" yields SPREADSHEET.
         */
        public static Type fromValue(String valFromJson) {
            for (Type type : Type.values()) {
                if (type.getValue().equals(valFromJson)) {
                    return type;
                }
            }
            return SPREADSHEET;
        }

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum Scope {
        GLOBAL("global"), RUNTIME("runtime"), LOCAL("local");

        /**
         * Uses the same lookup as Type.fromValue, and anything unrecognised becomes GLOBAL.
         */
        public static Scope fromValue(String valFromJson) {
            for (Scope scope: Scope.values()) {
                if (scope.getValue().equals(valFromJson)) {
                    return scope;
                }
            }
            return GLOBAL;
        }

        private final String value;

        Scope(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public List getBindingSettings() {
        return bindingSettings;
    }

    public DataSourceCommonSettings getCommonSettings() {
        return commonSettings;
    }

    /**
     * EXTERNAL_DB and WEB_SERVICE use their own settings objects, which are null if never set.
     * Every other type uses the per-instance SimpleDataSourceActionsProvider. A null type makes
     * the switch throw NullPointerException.
     */
    public DataSourceActionsProvider getDataSourceActionsProvider() {
        switch (type){
            case EXTERNAL_DB:
                return getExtDbSettings();
            case WEB_SERVICE:
                return getWebSettings();
        }
        return defaultActionsProvider;
    }

    public DataSourceExternalDbSettings getExtDbSettings() {
        return extDbSettings;
    }

    /**
     * The fields map is expected to be keyed by field id. A miss is logged with the source name
     * and null is returned, so callers must check the result.
     */
    public DataField getFieldById(String fieldId) {
        DataField field = (DataField) fields.get(fieldId);
        if (field == null){
            Timber.e("Can not find field with id = " + fieldId + " in datasource " + getName());
        }
        return field;
    }

    public Map<String, DataField> getFields() {
        return fields;
    }

    public DataSourceGeotrackingDynamoDbSettings getGeotrackingDynamoDbSettings() {
        return geotrackingDynamoDbSettings;
    }

    public DataSourceGeotrackingSettings getGeotrackingSettings() {
        return geotrackingSettings;
    }

    public String getGuid() {
        return guid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DataField getPrimaryKeyField(){
        // Returns the first primary-key field in the map's iteration order, or null if there is
        // none. When several fields are primary keys, that order decides which one is returned.
        for(Map.Entry<String, DataField> entry : ((Map<String, DataField>)fields).entrySet()){
            DataField field = (DataField)entry.getValue();
            if (field.isPrimaryKey()){
                return field;
            }

        }
        return null;
    }

    public List<Relationship> getRelationships() {
        return relationships;
    }

    /**
     * Builds a fresh list on each call, so callers may change it without touching the fields map.
     */
    public ArrayList getSearchableFields() {
        ArrayList<DataField> list = new ArrayList<DataField>();
        Iterator entries = fields.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry thisEntry = (Map.Entry) entries.next();
            DataField field = (DataField) thisEntry.getValue();
            if (field.isSearchable()) {
                list.add(field);
            }
        }
        return list;
    }

    public String getStatus() {
        return status;
    }

    public Type getType() {
        return type;
    }

    public DataSourceWebServiceSettings getWebSettings(){
        return webSettings;
    }

    public boolean isRemote() {
        // EXTERNAL_DB, WEB_SERVICE and both geotracking types are remote regardless of scope. The
        // equals calls throw if the type is null.
        if (getType() == Type.EXTERNAL_DB || getType() == Type.WEB_SERVICE || getType().equals(Type.GEOTRACKING) || getType().equals(Type.GEOTRACKING_DYNAMO_DB))
            return true;
        // For other types the scope decides: RUNTIME or GLOBAL is remote, LOCAL is not, and
        // missing common settings means not remote. For example, a SPREADSHEET whose parsed
        // settings lack "scope" keeps the default GLOBAL and is remote.
        DataSourceCommonSettings commonSettings = getCommonSettings();
        if (commonSettings != null) {
            Scope scope = commonSettings.getScope();
            return Scope.RUNTIME.equals(scope) || Scope.GLOBAL.equals(scope);
        }

        return false;
    }

    public void setBindingSettings(List bindingSettings) {
        this.bindingSettings = bindingSettings;
    }

    public void setCommonSettings(DataSourceCommonSettings commonSettings) {
        this.commonSettings = commonSettings;
    }

    public void setExtDbSettings(DataSourceExternalDbSettings extDbSettings) {
        this.extDbSettings = extDbSettings;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through getFields and the
     * lookups.
     */
    public void setFields(Map fields) {
        this.fields = fields;
    }

    public void setGeotrackingDynamoDbSettings(DataSourceGeotrackingDynamoDbSettings geotrackingDynamoDbSettings) {
        this.geotrackingDynamoDbSettings = geotrackingDynamoDbSettings;
    }

    public void setGeotrackingSettings(DataSourceGeotrackingSettings geotrackingSettings) {
        this.geotrackingSettings = geotrackingSettings;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelationships(List relationships) {
        this.relationships = relationships;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setWebSettings(DataSourceWebServiceSettings webSettings){
        this.webSettings = webSettings;
    }

    private String name = "";
    private String guid = "";
    private String status = "";
    private Type type;
    /**
     * A raw map that starts empty. Its values must be DataField because every reader casts them.
     */
    private Map fields = new HashMap();
    private int id;
    private List bindingSettings;
    private List relationships;
    private DataSourceGeotrackingSettings geotrackingSettings;
    private DataSourceGeotrackingDynamoDbSettings geotrackingDynamoDbSettings;


    private DataSourceCommonSettings commonSettings;
    private DataSourceExternalDbSettings extDbSettings;
    private DataSourceWebServiceSettings webSettings;

    private DataSourceActionsProvider defaultActionsProvider = new SimpleDataSourceActionsProvider();
}
