/*
 * One row of a local data source in the "data" table. It holds the data source it belongs to, an
 * integer key, the user and time of the last change, and all field values packed into one JSON
 * object string. getDataMap and setDataMap convert between that string and a map of strings.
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

@Keep
@DatabaseTable(tableName = "data")
public class LocalDataSourceRecord implements DataSourceRecord {

    public static final String DATASOURE_ID_COLUMN = "dataSourceId";
    public static final String PRIMARY_KEY_COLUMN = "snappiiPrimaryKey";
    public static final String USER_ID_COLUMN = "snappiiUserId";
    public static final String SNAPPII_LAST_UPDATE_COLUMN = "snappiiLastUpdate";
    public static final String FIELDS_COLUMN = "fields";

    @DatabaseField(columnName = DATASOURE_ID_COLUMN)
    private Integer dataSourceId;

    /**
     * Generated on insert when null; allowGeneratedIdInsert lets a record that already holds a
     * key, such as a hashed one from setSnappiiPrimaryKey, be inserted under that key.
     */
    @DatabaseField(columnName = PRIMARY_KEY_COLUMN, generatedId = true, allowGeneratedIdInsert = true)
    private Integer snappiiPrimaryKey;

    @DatabaseField(columnName = SNAPPII_LAST_UPDATE_COLUMN)
    private Date snappiiLastUpdate;

    @DatabaseField(columnName = USER_ID_COLUMN)
    private Integer snappiiUserId;

    @DatabaseField(columnName = FIELDS_COLUMN)
    private String fields;

    /**
     * A new map is built on each call, so changing it does not change the record; setDataMap must
     * be called to save changes. If fields is null or not valid JSON, the error is logged and the
     * entries read so far, possibly none, are returned.
     */
    @Override
    public Map<String, String> getDataMap() {
        Map<String, String> result = new HashMap<>();
        try {
            JSONObject json = new JSONObject(fields);
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = json.getString(key);
                result.put(key, value);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return result;
    }

    @Override
    public Integer getDataSourceId() {
        return dataSourceId;
    }

    public String getFields() {
        return fields;
    }

    @Override
    public Date getSnappiiLastUpdate() {
        return snappiiLastUpdate;
    }

    /**
     * Null before the row is inserted; afterwards it is the integer key as decimal text.
     */
    @Override
    public String getSnappiiPrimaryKey() {
        return snappiiPrimaryKey == null ? null : snappiiPrimaryKey.toString();
    }

    @Override
    public Integer getSnappiiUserId() {
        return snappiiUserId;
    }

    /**
     * Replaces the whole JSON string, so keys left out of dataMap are dropped.
     */
    @Override
    public void setDataMap(Map<String, String> dataMap) {
        this.fields = new JSONObject(dataMap).toString();
    }

    public void setDataSourceId(Integer dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setSnappiiLastUpdate(Date snappiiLastUpdate) {
        this.snappiiLastUpdate = snappiiLastUpdate;
    }

    /**
     * Stores the hash of the given key, not the key itself: after setSnappiiPrimaryKey("abc"),
     * getSnappiiPrimaryKey returns that hash in decimal, not "abc".
     */
    public void setSnappiiPrimaryKey(String snappiiOriginalPrimaryKey) {
        snappiiPrimaryKey = DataSourceUtils.hashForStringKey(snappiiOriginalPrimaryKey);
    }

    public void setSnappiiUserId(Integer snappiiUserId) {
        this.snappiiUserId = snappiiUserId;
    }
}
