/*
 * Stores rows of local data sources in a SQLite database named "LocalDataSource". It uses one
 * table of LocalDataSourceRecord rows told apart by dataSourceId, with add, update, upsert,
 * select, delete and batch operations. Each record's field values live in one JSON string, so
 * update reads the stored map, merges in new values and writes it back, while updateOrCreate
 * replaces it. Database errors surface as SQLException, either declared or thrown unchecked
 * through SneakyThrows, and a version rise drops all stored rows.
 */
package com.solrafen.snappii.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import timber.log.Timber;

public class LocalDataSourceHelper extends OrmLiteSqliteOpenHelper implements DataSourceHelperImpl {
    private static final String dbName = "LocalDataSource";
    private static final int DB_VERSION = 2;
    private Dao localDataSourceDao;

    public LocalDataSourceHelper(Context context) {
        super(context, dbName, null, DB_VERSION);
    }

    /**
     * The lock guards only construction; each caller gets its own helper with its own DAO cache.
     */
    public static synchronized LocalDataSourceHelper getHelper(Context context) {
        // Returns a new instance on every call, not a shared one
        return new LocalDataSourceHelper(context.getApplicationContext());
    }

    /**
     * Built lazily on first use; the second null check inside the lock keeps two threads that both
     * saw null from each creating a DAO.
     */
    @SneakyThrows
    private Dao getLocalDataSourceDao() {
        if (localDataSourceDao == null) {
            synchronized (this) {
                if (localDataSourceDao == null) {
                    localDataSourceDao = getDao(LocalDataSourceRecord.class);
                }
            }
        }
        return localDataSourceDao;
    }

    /**
     * Inserts a new row with a generated key and returns that key as a string. ORMLite writes the
     * generated id back into the record, which is why getSnappiiPrimaryKey can be read after
     * create. Any row count other than 1 becomes an SQLException.
     */
    @Override
    public String add(int dataSourceId, int userId, Map data) throws SQLException {
        LocalDataSourceRecord localDataSourceRecord = new LocalDataSourceRecord();
        localDataSourceRecord.setDataSourceId(dataSourceId);
        localDataSourceRecord.setSnappiiUserId(userId);
        localDataSourceRecord.setSnappiiLastUpdate(Calendar.getInstance().getTime());
        localDataSourceRecord.setDataMap(data);
        if (getLocalDataSourceDao().create(localDataSourceRecord) == 1) {
            return localDataSourceRecord.getSnappiiPrimaryKey();
        } else {
            throw new SQLException("Can`t add local record");
        }
    }

    /**
     * ORMLite runs the wrapped callable as one batch of database work, and its result is passed
     * back to the caller.
     */
    @SneakyThrows
    @Override
    public Object callBatchTasks(BatchCallable callable) throws SQLException {
        return getLocalDataSourceDao().callBatchTasks(() -> callable.call());
    }

    /**
     * Deletes every row of one data source; rows of other data sources stay.
     */
    @Override
    public void clear(int dataSourceId) throws SQLException {
        DeleteBuilder<LocalDataSourceRecord, Integer> deleteBuilder = getLocalDataSourceDao().deleteBuilder();
        deleteBuilder.where().eq(LocalDataSourceRecord.DATASOURE_ID_COLUMN, dataSourceId);
        PreparedDelete<LocalDataSourceRecord> preparedDelete = deleteBuilder.prepare();
        getLocalDataSourceDao().delete(preparedDelete);
    }

    /**
     * Empties the whole table across all data sources.
     */
    @Override
    public void clearAll() throws SQLException {
        TableUtils.clearTable(connectionSource, LocalDataSourceRecord.class);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LocalDataSourceRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    /**
     * Overridden as a no-op so that opening with a lower DB_VERSION than the file on disk keeps
     * the data, rather than hitting SQLiteOpenHelper's default downgrade, which throws.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // NOTHING
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
        try {
            // Every version change drops the table, so locally stored rows are lost on upgrade.
            TableUtils.dropTable(connectionSource, LocalDataSourceRecord.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void remove(int dataSourceId, List primaryKey) throws SQLException {
        DeleteBuilder<LocalDataSourceRecord, Integer> deleteBuilder = getLocalDataSourceDao().deleteBuilder();
        // An empty key list deletes nothing, and the list elements must be Strings.
        if (!primaryKey.isEmpty()) {
            // (key1 OR key2 OR ...) AND dataSourceId
            Where<LocalDataSourceRecord, Integer> where = deleteBuilder.where();
            // For keys ["5", "9"] and data source 3 this builds (snappiiPrimaryKey = 5 OR
            // snappiiPrimaryKey = 9) AND dataSourceId = 3: or(n) joins the last n clauses, and
            // and(2) joins that group with the data source test. Keys are matched as given,
            // without the hashing setSnappiiPrimaryKey applies.
            for (String s : (List<String>) primaryKey) {
                where.eq(LocalDataSourceRecord.PRIMARY_KEY_COLUMN, s);
            }
            where.or(primaryKey.size());
            where.eq(LocalDataSourceRecord.DATASOURE_ID_COLUMN, dataSourceId);
            where.and(2);

            deleteBuilder.setWhere(where);
            PreparedDelete<LocalDataSourceRecord> preparedDelete = deleteBuilder.prepare();
            getLocalDataSourceDao().delete(preparedDelete);
        }
    }

    /**
     * Returns all rows of one data source in a new ArrayList that the caller may change.
     */
    @SneakyThrows
    @Override
    public List select(int dataSourceId) {
        QueryBuilder<LocalDataSourceRecord, Integer> queryBuilder = getLocalDataSourceDao().queryBuilder();
        queryBuilder.where().eq(LocalDataSourceRecord.DATASOURE_ID_COLUMN, dataSourceId);
        PreparedQuery<LocalDataSourceRecord> preparedQuery = queryBuilder.prepare();
        List<LocalDataSourceRecord> result = new ArrayList<>();
        result.addAll(getLocalDataSourceDao().query(preparedQuery));
        return result;
    }

    @SneakyThrows
    public LocalDataSourceRecord selectOne(int dataSourceId, String snappiiPrimaryKey) {
        QueryBuilder<LocalDataSourceRecord, Integer> queryBuilder = getLocalDataSourceDao().queryBuilder();
        Where<LocalDataSourceRecord, Integer> where = queryBuilder.where();
        where.eq(LocalDataSourceRecord.DATASOURE_ID_COLUMN, dataSourceId).and()
             .eq(LocalDataSourceRecord.PRIMARY_KEY_COLUMN, snappiiPrimaryKey);

        PreparedQuery<LocalDataSourceRecord> preparedQuery = queryBuilder.prepare();
        List<LocalDataSourceRecord> result = getLocalDataSourceDao().query(preparedQuery);
        // Returns the row only when exactly one matches; zero or several matches give null. The
        // key is compared as given, without hashing.
        if (result.size() == 1) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Merges rather than replaces: for a stored map {a:1, b:2} and data {b:5, c:7}, the saved map
     * becomes {a:1, b:5, c:7}, so keys absent from data keep their old values. The user id and
     * last-update time are overwritten. A missing row, or an update touching a row count other
     * than 1, ends in an SQLException.
     */
    @Override
    public LocalDataSourceRecord update(int dataSourceId, int userId, String snappiiPrimaryKey, Map data)
            throws SQLException {
        LocalDataSourceRecord localDataSourceRecord = selectOne(dataSourceId, snappiiPrimaryKey);
        if (localDataSourceRecord != null) {
            localDataSourceRecord.setSnappiiLastUpdate(Calendar.getInstance().getTime());
            localDataSourceRecord.setSnappiiUserId(userId);
            Map oldData = localDataSourceRecord.getDataMap();
            Map toUpdate = new HashMap(oldData);
            toUpdate.putAll(data);
            localDataSourceRecord.setDataMap(toUpdate);
            if (getLocalDataSourceDao().update(localDataSourceRecord) == 1) {
                return localDataSourceRecord;
            }
        }
        throw new SQLException("Can`t update local record");
    }

    /**
     * Unlike update, this writes data as the complete field map. The key goes through
     * setSnappiiPrimaryKey, which stores DataSourceUtils.hashForStringKey of it, and
     * createOrUpdate then updates the row with that id if one exists, otherwise it inserts one.
     */
    @Override
    public void updateOrCreate(int dataSourceId, int userId, String snappiiPrimaryKey, Map data)
            throws SQLException {
        LocalDataSourceRecord localDataSourceRecord = new LocalDataSourceRecord();
        localDataSourceRecord.setDataSourceId(dataSourceId);
        localDataSourceRecord.setSnappiiUserId(userId);
        localDataSourceRecord.setSnappiiPrimaryKey(snappiiPrimaryKey);
        localDataSourceRecord.setSnappiiLastUpdate(Calendar.getInstance().getTime());
        localDataSourceRecord.setDataMap(data);
        getLocalDataSourceDao().createOrUpdate(localDataSourceRecord);
    }
}
