/*
 * Keeps a local copy of data-source rows in its own SQLite database. Each row holds a JSON map of
 * fields under a data-source id and a string key, and the class implements the
 * DataSourceHelperImpl operations over these rows: add, merge-update, replace-or-add, select,
 * remove by keys and clear. Rows added without a key get a negative one counted down from -100,
 * which keeps them apart from non-negative keys. getHelper hands out one shared, counted instance
 * that each caller must release with close. A version 3 database is migrated with its rows, while
 * any other upgrade starts over empty.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;
import timber.log.Timber;

public class ShadowDataSourceHelper extends OrmLiteSqliteOpenHelper implements DataSourceHelperImpl {
    private static ShadowDataSourceHelper helper;
    private static AtomicInteger usageCounter = new AtomicInteger(0);
    private Dao shadowDataSourceDao;

    public ShadowDataSourceHelper(Context context) {
        super(context, "ShadowDataSource", null, 4);
    }

    public static synchronized ShadowDataSourceHelper getHelper(Context context) {
        if (helper == null) {
            helper = new ShadowDataSourceHelper(context.getApplicationContext());
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    /**
     * Reads the smallest key of one data source as a number; any error is logged and yields 0,
     * which add treats as no negative key yet.
     */
    private int getMinSnappiiPrimaryKey(int dataSourceId) {
        int key = 0;
        try {
            key = (int) getShadowDataSourceDao()
                    .queryRawValue("SELECT MIN(CAST("
                            + "snappiiPrimaryKey" + " AS INT )) FROM ShadowData WHERE "
                            + "dataSourceId" + "=" + dataSourceId);
        } catch (Exception e) {
            Timber.e(e, "getMinSnappiiPrimaryKey: ");
        }
        return key;
    }

    /**
     * Creates the data access object once, checking again under the lock so that concurrent first
     * callers share one instance.
     */
    @SneakyThrows
    private Dao getShadowDataSourceDao() {
        if (shadowDataSourceDao == null) {
            synchronized (this) {
                if (shadowDataSourceDao == null) {
                    shadowDataSourceDao = getDao(ShadowDataSourceRecord.class);
                }
            }
        }
        return shadowDataSourceDao;
    }

    @Override
    public void close() {
        synchronized (ShadowDataSourceHelper.class) {
            // The last matching close shuts the database and clears the instance for the next
            // getHelper.
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                helper = null;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ShadowDataSourceRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Only the step from 3 to 4 keeps rows; any other upgrade drops the table and
            // recreates it empty.
            if (oldVersion == 3 && newVersion == 4) {
                migrateFrom3To4(database, connectionSource);
            } else {
                TableUtils.dropTable(connectionSource, ShadowDataSourceRecord.class, true);
                onCreate(database, connectionSource);
            }
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    /**
     * Rebuilds the table with the current schema and copies the six columns across inside one
     * transaction. If any step throws, the error is logged and endTransaction rolls back, because
     * setTransactionSuccessful was not reached, which leaves the old table in place.
     */
    private void migrateFrom3To4(SQLiteDatabase db, ConnectionSource connectionSource) {
        Timber.d("Start ShadowData migrations from 3 to 4");
        db.beginTransaction();
        try {
            String oldTableName = "ShadowDataOld";
            // Renaming first frees the name, so createTable can build the new table under
            // ShadowData.
            db.execSQL("ALTER TABLE ShadowData RENAME TO " + oldTableName);
            TableUtils.createTable(connectionSource, ShadowDataSourceRecord.class);
            db.execSQL("INSERT INTO ShadowData (id, snappiiPrimaryKey, dataSourceId, snappiiUserId, fields, snappiiLastUpdate)"
                    + " SELECT id, snappiiPrimaryKey, dataSourceId, snappiiUserId, fields, snappiiLastUpdate FROM "
                    + oldTableName);
            db.execSQL("DROP TABLE " + oldTableName);
            db.setTransactionSuccessful();
            Timber.d("Finish ShadowData migrations from 3 to 4");
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String add(int dataSourceId, int snappiiUserId, Map dataMap) throws SQLException {
        // Picks the next local key: a smallest key of -100 gives -101, while a smallest key of 0
        // or 5 gives -100.
        int primaryKey = getMinSnappiiPrimaryKey(dataSourceId);
        if (primaryKey < 0) {
            primaryKey--;
        } else {
            primaryKey = -100;
        }
        return add(dataSourceId, Integer.toString(primaryKey), snappiiUserId, dataMap);
    }

    /**
     * Builds the record, whose id is derived from the data-source id and key, stamps the update
     * time and stores the fields as JSON; the insert must report one row, or an SQLException is
     * thrown.
     */
    public String add(int dataSourceId, String snappiiPrimaryKey, int snappiiUserId, Map dataMap) throws SQLException {
        ShadowDataSourceRecord dataSourceRecord = new ShadowDataSourceRecord();
        dataSourceRecord.setDataSourceId(dataSourceId);
        dataSourceRecord.setSnappiiUserId(snappiiUserId);
        dataSourceRecord.setSnappiiPrimaryKey(snappiiPrimaryKey);
        dataSourceRecord.setSnappiiLastUpdate(Calendar.getInstance().getTime());
        dataSourceRecord.setDataMap(dataMap);

        int result = getShadowDataSourceDao().create(dataSourceRecord);
        if (result == 1) {
            return dataSourceRecord.getSnappiiPrimaryKey();
        }
        throw new SQLException("Can`t add local record");
    }

    @Override
    public void clear(int dataSourceId) throws SQLException {
        DeleteBuilder deleteBuilder = getShadowDataSourceDao().deleteBuilder();
        deleteBuilder.where()
                .eq(ShadowDataSourceRecord.DATASOURE_ID_COLUMN, dataSourceId);
        PreparedDelete prepare = deleteBuilder.prepare();
        getShadowDataSourceDao().delete(prepare);
    }

    @Override
    public void clearAll() throws SQLException {
        // Empties the table for every data source at once, using the inherited connection source.
        TableUtils.clearTable(connectionSource, ShadowDataSourceRecord.class);
    }

    @Override
    public void remove(int dataSourceId, List snappiiPrimaryKeys) throws SQLException {
        DeleteBuilder deleteBuilder = getShadowDataSourceDao().deleteBuilder();
        // An empty key list returns without deleting anything.
        if (!snappiiPrimaryKeys.isEmpty()) {
            Where where = deleteBuilder.where();
            Iterator iterator = snappiiPrimaryKeys.iterator();
            while (iterator.hasNext()) {
                where.eq(ShadowDataSourceRecord.PRIMARY_KEY_COLUMN, (String) iterator.next());
            }
            where.or(snappiiPrimaryKeys.size());
            where.eq(ShadowDataSourceRecord.DATASOURE_ID_COLUMN, dataSourceId);
            where.and(2);
            deleteBuilder.setWhere(where);
            PreparedDelete prepare = deleteBuilder.prepare();
            getShadowDataSourceDao().delete(prepare);
        }
    }

    @SneakyThrows
    @Override
    public List select(int dataSourceId) {
        QueryBuilder queryBuilder = getShadowDataSourceDao().queryBuilder();
        queryBuilder.where().eq(ShadowDataSourceRecord.DATASOURE_ID_COLUMN, dataSourceId);
        PreparedQuery prepare = queryBuilder.prepare();
        // Results go into a new ArrayList, so the returned list is separate from the one the query
        // produced.
        List records = new ArrayList();
        records.addAll(getShadowDataSourceDao().query(prepare));
        return records;
    }

    @SneakyThrows
    public ShadowDataSourceRecord selectOne(int dataSourceId, String snappiiPrimaryKey) {
        QueryBuilder queryBuilder = getShadowDataSourceDao().queryBuilder();
        queryBuilder.where()
                .eq(ShadowDataSourceRecord.DATASOURE_ID_COLUMN, dataSourceId)
                .and()
                .eq(ShadowDataSourceRecord.PRIMARY_KEY_COLUMN, snappiiPrimaryKey);
        PreparedQuery prepare = queryBuilder.prepare();
        List query = getShadowDataSourceDao().query(prepare);
        // Null unless exactly one row matches the pair.
        return query.size() == 1 ? (ShadowDataSourceRecord) query.get(0) : null;
    }

    @Override
    public DataSourceRecord update(int dataSourceId, int snappiiUserId, String snappiiPrimaryKey, Map dataMap) throws SQLException {
        ShadowDataSourceRecord shadowRecord = selectOne(dataSourceId, snappiiPrimaryKey);
        if (shadowRecord != null) {
            shadowRecord.setSnappiiLastUpdate(Calendar.getInstance().getTime());
            shadowRecord.setSnappiiUserId(snappiiUserId);
            Map oldData = shadowRecord.getDataMap();
            // Merges rather than replaces: new values overwrite matching keys and other old keys
            // stay, so {a:1, b:2} updated with {b:3} becomes {a:1, b:3}.
            Map newDataMap = new HashMap(oldData);
            newDataMap.putAll(dataMap);
            shadowRecord.setDataMap(newDataMap);
            if (getShadowDataSourceDao().update(shadowRecord) == 1) {
                return shadowRecord;
            }
        }
        // Reached when no row matches, or when the update does not report exactly one row.
        throw new SQLException("Can`t update local record");
    }

    @Override
    public void updateOrCreate(int dataSourceId, int snappiiUserId, String snappiiPrimaryKey, Map dataMap) throws SQLException {
        // The lookup uses the key with each single quote doubled, while a new row from add stores
        // the key as given. An existing row's fields are replaced whole, not merged as in update.
        ShadowDataSourceRecord record = selectOne(dataSourceId, snappiiPrimaryKey.replace("'", "''"));
        if (record != null) {
            record.setSnappiiUserId(snappiiUserId);
            record.setSnappiiLastUpdate(Calendar.getInstance().getTime());
            record.setDataMap(dataMap);
            getShadowDataSourceDao().update(record);
            return;
        }
        add(dataSourceId, snappiiPrimaryKey, snappiiUserId, dataMap);
    }

    @SneakyThrows
    @Override
    public Object callBatchTasks(BatchCallable callable) throws SQLException {
        Dao dao = getShadowDataSourceDao();
        // Adapts the BatchCallable to the Callable that ORMLite expects; ORMLite runs it with
        // auto-commit turned off, so its writes reach the database together.
        return dao.callBatchTasks(callable::call);
    }
}
