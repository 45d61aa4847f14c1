/*
 * Holds four string settings read from a JSON object: the child data source id, child id field, id
 * field and label field. ParseFromJson fills all four through the setters.
 */
package com.solrafen.snappii.database;

import com.google.gson.JsonObject;

public class DataSourceBindingSettings {

    public static DataSourceBindingSettings ParseFromJson(JsonObject rootObject) {

        DataSourceBindingSettings result = new DataSourceBindingSettings();

        // All four keys are required. A missing key makes get return null and getAsString throw
        // NullPointerException, so no partial result is ever returned.
        result.setChildDsId(rootObject.get("childDsId").getAsString());
        result.setChildIdField(rootObject.get("childIdField").getAsString());
        result.setIdField(rootObject.get("idField").getAsString());
        result.setLabelField(rootObject.get("labelField").getAsString());

        return result;
    }

    public String getChildDsId() {
        return childDsId;
    }

    public String getChildIdField() {
        return childIdField;
    }

    public String getIdField() {
        return idField;
    }

    public String getLabelField() {
        return labelField;
    }

    public void setChildDsId(String mChildDsId) {
        this.childDsId = mChildDsId;
    }

    public void setChildIdField(String mChildIdField) {
        this.childIdField = mChildIdField;
    }

    public void setIdField(String mIdField) {
        this.idField = mIdField;
    }

    public void setLabelField(String mLabelField) {
        this.labelField = mLabelField;
    }

    /**
     * The empty-string defaults apply only to instances built without the parser.
     */
    private String childDsId = "";
    private String childIdField = "";
    private String idField = "";
    private String labelField = "";

}
