/*
 * Describes one row of the PendingQueries table: a serialized query, a serialized shadow result,
 * its creation time and a finished flag, with an id the database generates. The helper reads
 * FINISHED_COLUMN and CREATED_AT_COLUMN to list unfinished rows oldest first.
 */
package com.solrafen.snappii.database.orm;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceOperationResult;

import java.util.Calendar;
import java.util.Date;

/**
 * Keep stops code shrinking from removing or renaming the fields that ORMLite maps by reflection.
 */
@DatabaseTable(tableName = "PendingQueries")
@Keep
public class PendingQueryRecord {
    public static final String PRIMARY_KEY_COLUMN = "id";
    public static final String QUERY_COLUMN = "query";
    public static final String SHADOW_RESULT_COLUMN = "shadowResult";
    public static final String CREATED_AT_COLUMN = "createdAt";
    public static final String FINISHED_COLUMN = "finished";

    @DatabaseField(columnName = PRIMARY_KEY_COLUMN, generatedId = true)
    private Integer id;

    /**
     * No column name is given, so ORMLite uses the field name, which matches QUERY_COLUMN; the
     * value is stored as Java-serialized bytes.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DataQueryBase query;

    @DatabaseField(columnName = SHADOW_RESULT_COLUMN, dataType = DataType.SERIALIZABLE)
    private DataSourceOperationResult shadowResult;

    @DatabaseField(columnName = CREATED_AT_COLUMN)
    private Date createdAt;

    /**
     * New records start unfinished, so getUnfinished returns them until this is set to true and
     * the record is updated.
     */
    @DatabaseField(columnName = FINISHED_COLUMN)
    private boolean finished = false;

    /**
     * Needed by ORMLite to build the rows it reads; createdAt stays null here.
     */
    public PendingQueryRecord() {
    }

    public PendingQueryRecord(DataQueryBase query, DataSourceOperationResult shadowResult) {
        setQuery(query);
        setShadowResult(shadowResult);

        // Stamps the current time, which decides the record's place in the pending queue.
        Calendar instance = Calendar.getInstance();
        setCreatedAt(instance.getTime());
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public Integer getId() {
        return this.id;
    }

    public DataQueryBase getQuery() {
        return this.query;
    }

    public DataSourceOperationResult getShadowResult() {
        return this.shadowResult;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setQuery(DataQueryBase query) {
        this.query = query;
    }

    public void setShadowResult(DataSourceOperationResult shadowResult) {
        this.shadowResult = shadowResult;
    }
}
