/*
 * Stores one serialized form value for each pair of form id and data-source item key in its own
 * SQLite database. It supports lookup, delete by pair or by record, and a save that inserts or
 * overwrites. getHelper hands out one shared, counted instance, and each call must be matched by a
 * close; the last close shuts the database. Upgrades wipe the table, while downgrades keep it.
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
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;
import timber.log.Timber;

public class SaveFormValueHelper extends OrmLiteSqliteOpenHelper {

    private static SaveFormValueHelper helper;
    private static AtomicInteger usageCounter = new AtomicInteger(0);
    private Dao dao;

    public SaveFormValueHelper(Context context) {
        super(context, "FormValues", null, 9);
    }

    public static synchronized SaveFormValueHelper getHelper(Context context) {
        if (helper == null) {
            helper = new SaveFormValueHelper(context.getApplicationContext());
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    /**
     * Lazily creates and caches the data access object; SneakyThrows rethrows its SQLException
     * unchecked.
     */
    @SneakyThrows
    private Dao getDao() {
        if (dao == null) {
            dao = getDao(SaveFormValueRecord.class);
        }
        return dao;
    }

    @Override
    public void close() {
        synchronized (SaveFormValueHelper.class) {
            // Only the call that brings the count to zero closes the database and forgets the
            // instance.
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                helper = null;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, SaveFormValueRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Every upgrade drops all saved form values and recreates an empty table.
            TableUtils.dropTable(connectionSource, SaveFormValueRecord.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    /**
     * Overriding replaces the framework default, which throws on a downgrade, so a stored version
     * above 9 is accepted and the table is left untouched.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing, don't clear data table when downgrade
    }

    @SneakyThrows
    public SaveFormValueRecord selectOne(String appId, String dataSourceItemPrimaryKey) {
        QueryBuilder queryBuilder = getDao().queryBuilder();
        Where where = queryBuilder.where();
        where.eq(SaveFormValueRecord.FORM_ID_COLUMN, appId);
        where.eq(SaveFormValueRecord.DATASOURCE_ITEM_PRIMARY_EKY_COLUMN, dataSourceItemPrimaryKey);
        where.and(2);
        queryBuilder.setWhere(where);
        PreparedQuery prepare = queryBuilder.prepare();
        List query = getDao().query(prepare);
        // Returns null when no row, or more than one row, matches.
        return query.size() == 1 ? (SaveFormValueRecord) query.get(0) : null;
    }

    public int delete(String appId, String dataSourceItemPrimaryKey) throws SQLException {
        DeleteBuilder deleteBuilder = getDao().deleteBuilder();
        deleteBuilder.where()
                .eq(SaveFormValueRecord.FORM_ID_COLUMN, appId)
                .and()
                .eq(SaveFormValueRecord.DATASOURCE_ITEM_PRIMARY_EKY_COLUMN, dataSourceItemPrimaryKey);
        PreparedDelete prepare = deleteBuilder.prepare();
        // Returns the number of rows deleted, which is zero if the pair was not stored.
        return getDao().delete(prepare);
    }

    public SaveFormValueRecord delete(SaveFormValueRecord record) throws SQLException {
        getDao().delete(record);
        return record;
    }

    public SaveFormValueRecord save(SaveFormValueRecord record) throws SQLException {
        // The record's id is built from its form id and item key, so saving the same pair again
        // updates the existing row instead of adding one; either way exactly one changed row is
        // expected.
        Dao.CreateOrUpdateStatus result = getDao().createOrUpdate(record);
        if (result.getNumLinesChanged() != 1) {
            throw new SQLException("Can`t add local record");
        }
        return record;
    }
}
