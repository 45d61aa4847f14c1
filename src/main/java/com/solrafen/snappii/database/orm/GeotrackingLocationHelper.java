/*
 * Keeps collected location fixes in their own SQLite database named "geotracking", through one
 * ORMLite DAO created on first use. Callers insert records, read back the distinct dynamoTableName
 * values, fetch all records for one of those names, and delete the records they have handled. Any
 * change of DB_VERSION drops the table and recreates it empty.
 */
package com.solrafen.snappii.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import lombok.SneakyThrows;
import timber.log.Timber;

public class GeotrackingLocationHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "geotracking";
    private static final int DB_VERSION = 8;
    private Dao shadowDataSourceDao;

    /**
     * The application context is passed on so the helper does not hold on to an Activity or other
     * short-lived context.
     */
    public GeotrackingLocationHelper(Context context) {
        super(context.getApplicationContext(),
              DB_NAME,
              null,
              DB_VERSION);
    }

    /**
     * SneakyThrows lets SQLException escape unchecked. Selecting only the dynamoTableName column
     * with distinct yields one record per name, and the other columns are not read.
     */
    @SneakyThrows
    public List getCollectedDynamoTableNameIn() {
        QueryBuilder<GeotrackingLocationRecord, Long> queryBuilder = getGeotrackingDao().queryBuilder();
        queryBuilder.distinct()
                    .selectColumns(GeotrackingLocationRecord.DYNAMO_TABLE_NAME_COLUMN);
        PreparedQuery<GeotrackingLocationRecord> preparedQuery = queryBuilder.prepare();
        return getGeotrackingDao().query(preparedQuery);
    }

    /**
     * Returns every stored record whose dynamoTableName equals the argument; a name with no rows
     * gives an empty list.
     */
    @SneakyThrows
    public List getCollectedLocationsForTable(String tableName) {
        QueryBuilder<GeotrackingLocationRecord, Long> queryBuilder = getGeotrackingDao().queryBuilder();
        queryBuilder.where().eq(GeotrackingLocationRecord.DYNAMO_TABLE_NAME_COLUMN, tableName);
        PreparedQuery<GeotrackingLocationRecord> preparedQuery = queryBuilder.prepare();
        return getGeotrackingDao().query(preparedQuery);
    }

    public void insert(GeotrackingLocationRecord geotrackingLocationRecord) throws SQLException {
        getGeotrackingDao().create(geotrackingLocationRecord);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, GeotrackingLocationRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    /**
     * Any version change discards all stored locations: the table is dropped if present and
     * rebuilt by onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, GeotrackingLocationRecord.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    public void remove(List<GeotrackingLocationRecord> removed) throws SQLException {
        getGeotrackingDao().delete(removed);
    }

    /**
     * Created on the first call and reused for the life of this helper.
     */
    @SneakyThrows
    private Dao getGeotrackingDao() {
        if (shadowDataSourceDao == null) {
            shadowDataSourceDao = getDao(GeotrackingLocationRecord.class);
        }
        return shadowDataSourceDao;
    }
}
