/*
 * Describes one column of a data source: its id, display name, type string and its search, sort,
 * key, category, hidden and Dynamo flags. parceFromJson builds it from a config JSON object, then
 * hides it if its name is one of the five reserved system column names. Instances are Serializable
 * and can be copied through the copy constructor. They compare by value, with equals and hashCode
 * covering the same fields and leaving out enumValues.
 */
package com.solrafen.snappii.database;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataField implements Serializable {

    /**
     * These are the possible values of fieldType; a new field defaults to the text type.
     */
    public static final String DATAFIELD_TYPE_AUDIO = "audio";
    public static final String DATAFIELD_TYPE_TEXT = "text";
    public static final String DATAFIELD_TYPE_NUMERIC = "numeric";
    public static final String DATAFIELD_TYPE_BOOLEAN = "boolean";
    public static final String DATAFIELD_TYPE_ENUM = "enum";
    public static final String DATAFIELD_TYPE_IMAGE = "image";
    public static final String DATAFIELD_TYPE_VIDEO = "video";
    public static final String DATAFIELD_TYPE_DATETIME = "datetime";
    public static final String DATAFIELD_TYPE_DATE = "date";
    public static final String DATAFIELD_TYPE_TIME = "time";
    public static final String DATAFIELD_TYPE_FULL_TIME = "fulltime";
    public static final String DATAFIELD_TYPE_DATASOURCEITEM = "datasourceitem";
    public static final String DATAFIELD_TYPE_LOCATION = "location";
    public static final String DATAFIELD_TYPE_ADDRESS = "address";
    public static final String DATAFIELD_TYPE_PHOTO_SET = "photoset";
    /**
     * These are the reserved column names that hideIfSystemField hides automatically.
     */
    public static final String SNAPPII_PRIMARY_KEY_FILED_ID = "snappii_primary_key";
    public static final String SNAPPII_IS_DELETED_FILED_ID = "snappii_is_deleted";
    public static final String SNAPPII_LAST_UPDATE_FILED_ID = "snappii_last_update";
    public static final String SNAPPII_USER_ID_FILED_ID = "snappii_userid";
    public static final String SNAPPII_INTERNAL_STATUS_FILED_ID = "snappii_internal_status";

    private static final String[] SYSTEM_FIELDS = new String[]{
            SNAPPII_PRIMARY_KEY_FILED_ID,
            SNAPPII_IS_DELETED_FILED_ID,
            SNAPPII_LAST_UPDATE_FILED_ID,
            SNAPPII_USER_ID_FILED_ID,
            SNAPPII_INTERNAL_STATUS_FILED_ID
    };

    private static final long serialVersionUID = 5448982904311429368L;
    /**
     * Set only through setEnumValues, which stores its own copy; equals and hashCode ignore this
     * field.
     */
    private List<String> enumValues;
    /**
     * The empty-string defaults keep getName and getId non-null until a setter or the parser
     * stores something else.
     */
    private String name = "";
    private String id = "";
    private boolean sortable, searchable, primaryKey, categoryField;
    private boolean isHidden, isDynamo;
    private String fieldType = DATAFIELD_TYPE_TEXT;

    public DataField() {
        super();
    }

    /**
     * Copies every scalar field. enumValues is not carried over and stays null in the new
     * instance.
     */
    public DataField(DataField copyField) {
        this.name = copyField.name;
        this.id = copyField.id;
        this.sortable = copyField.sortable;
        this.searchable = copyField.searchable;
        this.primaryKey = copyField.primaryKey;
        this.categoryField = copyField.categoryField;
        this.isHidden = copyField.isHidden;
        this.fieldType = copyField.fieldType;
        this.isDynamo = copyField.isDynamo;
    }

    /**
     * Matches by name, not id: a field named like a system column is forced hidden. The loop stops
     * after the first match.
     */
    private void hideIfSystemField() {
        for (String fieldName : SYSTEM_FIELDS) {
            if (fieldName.equals(getName())) {
                setHidden(true);
                break;
            }
        }
    }

    /**
     * Returns a fixed-size list view over the shared array, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static List<String> getSystemFields() {
        return Arrays.asList(SYSTEM_FIELDS);
    }

    /**
     * The seven capitalised keys are required. JsonObject.get returns null for a missing key, so
     * the getAs call then throws NullPointerException.
     */
    public static DataField parceFromJson(JsonObject fieldJsonObject) {
        DataField field = new DataField();

        field.setCategoryField(fieldJsonObject.get("CategoryField").getAsBoolean());
        field.setFieldType(fieldJsonObject.get("FieldType").getAsString());
        field.setId(fieldJsonObject.get("Id").getAsString());
        field.setName(fieldJsonObject.get("Name").getAsString());
        field.setPrimaryKey(fieldJsonObject.get("PrimaryKey").getAsBoolean());
        field.setSearchable(fieldJsonObject.get("Searchable").getAsBoolean());
        field.setSortable(fieldJsonObject.get("Sortable").getAsBoolean());
        // isHidden and Dynamo are optional and stay false when absent.
        if (fieldJsonObject.get("isHidden") != null) {
            field.setHidden(fieldJsonObject.get("isHidden").getAsBoolean());
        }
        if (fieldJsonObject.has("Dynamo")) {
            field.setDynamo(fieldJsonObject.get("Dynamo").getAsBoolean());
        }

        // This runs last so that a system column stays hidden even when the JSON says isHidden is
        // false.
        field.hideIfSystemField();
        return field;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataField field = (DataField) o;

        if (categoryField != field.categoryField) return false;
        if (isHidden != field.isHidden) return false;
        if (isDynamo != field.isDynamo) return false;
        if (primaryKey != field.primaryKey) return false;
        if (searchable != field.searchable) return false;
        if (sortable != field.sortable) return false;
        // These string comparisons tolerate null, and two null values count as equal.
        if (fieldType != null ? !fieldType.equals(field.fieldType) : field.fieldType != null) return false;
        if (id != null ? !id.equals(field.id) : field.id != null) return false;
        return name != null ? name.equals(field.name) : field.name == null;

    }

    public List<String> getEnumValues() {
        return enumValues;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, with booleans as 1 or 0, so equal fields
        // always share a hash.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (sortable ? 1 : 0);
        result = 31 * result + (searchable ? 1 : 0);
        result = 31 * result + (primaryKey ? 1 : 0);
        result = 31 * result + (categoryField ? 1 : 0);
        result = 31 * result + (isHidden ? 1 : 0);
        result = 31 * result + (isDynamo ? 1 : 0);
        result = 31 * result + (fieldType != null ? fieldType.hashCode() : 0);
        return result;
    }

    public boolean isCategoryField() {
        return categoryField;
    }

    public boolean isDynamo() {
        return isDynamo;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setCategoryField(boolean categoryField) {
        this.categoryField = categoryField;
    }

    public void setDynamo(boolean dynamo) {
        isDynamo = dynamo;
    }

    public void setEnumValues(List<String> enumValues) {
        // Makes a copy so that later changes to the caller's list do not affect this field. A null
        // argument makes the ArrayList constructor throw.
        this.enumValues = new ArrayList<>(enumValues);
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    @Override
    public String toString() {
        // Returns only the name, which is null if setName(null) was called.
        return name;
    }
}
