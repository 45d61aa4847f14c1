/*
 * Maps one row of the ShadowData table: a numeric id, a data-source id and string key that
 * together must be unique, a user id, the row's fields as JSON text and a last-update time. The
 * fields cross the DataSourceRecord interface as a string map that is converted to and from JSON.
 * The id is recomputed from the data-source id and key whenever either one is set.
 */
package com.solrafen.snappii.database.orm;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrafen.snappii.database.DataSourceUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

@DatabaseTable(tableName = "ShadowData")
@Keep
public class ShadowDataSourceRecord implements DataSourceRecord {
    public static final String PRIMARY_KEY_COLUMN = "snappiiPrimaryKey";
    public static final String DATASOURE_ID_COLUMN = "dataSourceId";
    public static final String USER_ID_COLUMN = "snappiiUserId";
    public static final String FIELDS_COLUMN = "fields";
    public static final String SNAPPII_LAST_UPDATE_COLUMN = "snappiiLastUpdate";
    /**
     * Not generated by the database: it is a hash of "dataSourceId:snappiiPrimaryKey", for example
     * of "7:-100", so equal pairs hand equal strings to the hash.
     */
    @DatabaseField(id = true)
    private Long id;
    @DatabaseField(columnName = PRIMARY_KEY_COLUMN, uniqueCombo = true)
    private String snappiiPrimaryKey;
    @DatabaseField(columnName = DATASOURE_ID_COLUMN, uniqueCombo = true)
    private Integer dataSourceId;
    @DatabaseField(columnName = USER_ID_COLUMN)
    private Integer snappiiUserId;
    @DatabaseField(columnName = FIELDS_COLUMN)
    private String fields;
    @DatabaseField(columnName = SNAPPII_LAST_UPDATE_COLUMN)
    private Date snappiiLastUpdate;

    @Override
    public Map<String, String> getDataMap() {
        Map<String, String> map = new HashMap<>();
        try {
            // Each value is read with getString, which returns non-string values such as numbers
            // as text; if parsing fails, the error is logged and the entries read so far are
            // returned.
            JSONObject jsonFields = new JSONObject(fields);
            Iterator<String> keys = jsonFields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonFields.getString(key));
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return map;
    }

    @Override
    public Integer getDataSourceId() {
        return this.dataSourceId;
    }

    public String getFields() {
        return this.fields;
    }

    @Override
    public Date getSnappiiLastUpdate() {
        return this.snappiiLastUpdate;
    }

    @Override
    public String getSnappiiPrimaryKey() {
        return this.snappiiPrimaryKey;
    }

    @Override
    public Integer getSnappiiUserId() {
        return this.snappiiUserId;
    }

    /**
     * Until both parts are set, the missing one enters the hash string as null, so both setters
     * must run before the record is stored.
     */
    public void recalculateId() {
        id = (long) DataSourceUtils.hashForStringKey(dataSourceId + ":" + snappiiPrimaryKey);
    }

    @Override
    public void setDataMap(Map<String, String> dataMap) {
        // Stores the whole map as one JSON object string and replaces any previous fields.
        this.fields = new JSONObject(dataMap).toString();
    }

    public void setDataSourceId(Integer dataSourceId) {
        this.dataSourceId = dataSourceId;
        recalculateId();
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setSnappiiLastUpdate(Date snappiiLastUpdate) {
        this.snappiiLastUpdate = snappiiLastUpdate;
    }

    public void setSnappiiPrimaryKey(String snappiiPrimaryKey) {
        this.snappiiPrimaryKey = snappiiPrimaryKey;
        recalculateId();
    }

    public void setSnappiiUserId(Integer snappiiUserId) {
        this.snappiiUserId = snappiiUserId;
    }
}
