/*
 * One location fix as a row of the geotracking table. It holds position, accuracy, speed and time,
 * the user and session it was taken for, and a dynamoTableName, data source id and field mapping.
 * It is a plain bean with no logic; GeotrackingLocationHelper groups, fetches and deletes these
 * rows by dynamoTableName.
 */
package com.solrafen.snappii.database.orm;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

@Keep
@DatabaseTable(tableName = "geotracking")
public class GeotrackingLocationRecord {

    public static final String SESSION_ID_COLUMN = "sessionId";
    public static final String USER_ID_COLUMN = "userId";
    public static final String ID_COLUMN = "id";
    public static final String LATITUDE_COLUMN = "latitude";
    public static final String LONGITUDE_COLUMN = "longitude";
    public static final String ACCURACY_COLUMN = "accuracy";
    public static final String TIME_COLUMN = "time";
    public static final String DYNAMO_TABLE_NAME_COLUMN = "dynamoTableName";
    public static final String SPEED_COLUMN = "speed";
    public static final String DATA_MAPPING_COLUMN = "dataMapping";
    public static final String DATASOURCE_ID_COLUMN = "dataSourceId";

    /**
     * Null until inserted; ORMLite then sets the generated id, which deleting a record relies on
     * to find its row. No getter or setter is exposed for it.
     */
    @DatabaseField(generatedId = true, columnName = ID_COLUMN)
    private Long id;
    @DatabaseField(columnName = USER_ID_COLUMN)
    private String userId;
    @DatabaseField(columnName = SESSION_ID_COLUMN)
    private String sessionId;
    @DatabaseField(columnName = LATITUDE_COLUMN)
    private double latitude;
    @DatabaseField(columnName = LONGITUDE_COLUMN)
    private double longitude;
    @DatabaseField(columnName = ACCURACY_COLUMN)
    private double accuracy;
    @DatabaseField(columnName = SPEED_COLUMN)
    private double speed;
    /**
     * Stored in the "time" column, so the field name differs from the column name and queries must
     * use TIME_COLUMN.
     */
    @DatabaseField(columnName = TIME_COLUMN)
    private long utcTime;
    /**
     * The value GeotrackingLocationHelper groups by in its distinct query and filters on when
     * fetching one batch.
     */
    @DatabaseField(columnName = DYNAMO_TABLE_NAME_COLUMN)
    private String dynamoTableName;
    /**
     * Java-serialized into one blob column, so the whole map is read and written as a unit and
     * cannot be queried by key.
     */
    @DatabaseField(columnName = DATA_MAPPING_COLUMN, dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> dataMapping;
    @DatabaseField(columnName = DATASOURCE_ID_COLUMN)
    private String dataSourceId;

    public double getAccuracy() {
        return accuracy;
    }

    public HashMap<String, String> getDataMapping() {
        return dataMapping;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public String getDynamoTableName() {
        return dynamoTableName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSessionId() {
        return sessionId;
    }

    public double getSpeed() {
        return speed;
    }

    public String getUserId() {
        return userId;
    }

    public long getUtcTime() {
        return utcTime;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setDataMapping(HashMap<String, String> dataMapping) {
        this.dataMapping = dataMapping;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setDynamoTableName(String dynamoTableName) {
        this.dynamoTableName = dynamoTableName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
    }
}
