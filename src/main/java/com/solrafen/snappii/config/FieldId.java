/*
 * Represents a reference to a data field. The reference is either one ID string or, when parsed
 * from a JSON array, a set of IDs keyed by data source ID. Every parsed ID has its angle brackets
 * removed. getId resolves an ID, using the data source when one is given, and isDontUse treats a
 * blank ID or the "_dontuse_" marker as no field.
 */
package com.solrafen.snappii.config;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.database.DataField;

import org.apache.commons.lang3.StringUtils;

public class FieldId {

    /**
     * This shared instance keeps the default marker, so isDontUse on it is true.
     */
    public static final FieldId EMPTY = new FieldId();

    /**
     * Because of this default, a FieldId that was never parsed, or was built when a JSON member
     * was missing, reports isDontUse as true.
     */
    private String fieldId = "_dontuse_";
    private SparseArray fieldIds;
    private boolean isMultiId = false;

    public static FieldId fromDataField(DataField dataField) {
        FieldId fieldId = new FieldId();
        parseSingleId(fieldId, dataField.getId());
        return fieldId;
    }

    public static FieldId fromString(String value) {
        FieldId fieldId = new FieldId();
        parseSingleId(fieldId, value);
        return fieldId;
    }

    /**
     * SparseArray keeps its keys sorted, so this returns the ID of the smallest dsId. For example,
     * with entries for dsId 7 and dsId 2, it returns the ID stored for 2.
     */
    private String getFirstFieldId() {
        return (String) fieldIds.valueAt(0);
    }

    private boolean isDontUse(String fieldId) {
        return StringUtils.isBlank(fieldId) || "_dontuse_".equals(fieldId);
    }

    public static FieldId parseFromJson(JsonElement json) {
        FieldId fieldId = new FieldId();
        if (json.isJsonArray()) {
            parseMultiId(fieldId, json.getAsJsonArray());
        } else {
            parseSingleId(fieldId, json.getAsString());
        }
        return fieldId;
    }

    public static FieldId parseFromJson(JsonElement controlElement, String fieldName) {
        JsonObject object = controlElement.getAsJsonObject();
        JsonElement element = object.get(fieldName);
        if (element == null) {
            return new FieldId();
        }
        return parseFromJson(element);
    }

    /**
     * Each element must be an object with dsId and fieldId members. When two elements share a
     * dsId, the later element overwrites the earlier one.
     */
    private static void parseMultiId(FieldId fieldId, JsonArray array) {
        fieldId.isMultiId = true;
        SparseArray ids = new SparseArray(array.size());
        for (JsonElement element : array) {
            JsonObject partJsonObj = element.getAsJsonObject();
            int dsId = partJsonObj.get("dsId").getAsInt();
            String partId = partJsonObj.get("fieldId").getAsString();
            ids.put(dsId, prepareFieldId(partId));
        }
        fieldId.fieldIds = ids;
    }

    private static void parseSingleId(FieldId fieldId, String field) {
        fieldId.isMultiId = false;
        fieldId.fieldId = prepareFieldId(field);
    }

    /**
     * For example, "<Name>" becomes "Name".
     */
    private static String prepareFieldId(String fieldId) {
        return fieldId.replace("<", "").replace(">", "");
    }

    public String getId() {
        return isMultiId ?
                getFirstFieldId() : fieldId;
    }


    /**
     * Uses the plain getId when the ID is single, the array is empty or no data source is given.
     * Otherwise a dsId that is not in the array yields null, which isDontUse counts as blank.
     */
    public String getId(Integer dataSourceId) {
        if (fieldIds == null || fieldIds.size() <= 0 || dataSourceId == null) {
            return getId();
        }

        return (String) fieldIds.get(dataSourceId);
    }

    public boolean isDontUse() {
        return isDontUse(getId());
    }

    public boolean isDontUse(Integer dataSourceId) {
        return isDontUse(getId(dataSourceId));
    }
}
