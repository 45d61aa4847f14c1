/*
 * Keeps a queue of pending queries in its own SQLite database through ORMLite: records are added,
 * listed oldest first while unfinished, updated, and the unfinished ones can be deleted in one
 * statement. getHelper hands out one shared instance and counts its holders, so each getHelper
 * call must be matched by one close. Only the close that brings the count to zero really closes
 * the database and drops the shared instance. The data access object is created on first use and
 * then reused.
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
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;
import timber.log.Timber;

public class PendingQueryHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The shared instance and the count of callers holding it; both change only while the class
     * lock is held.
     */
    private static PendingQueryHelper helper;
    private static AtomicInteger usageCounter = new AtomicInteger(0);
    private Dao dao;

    public PendingQueryHelper(Context context) {
        super(context, "PendingQueries", null, 5);
    }

    public static PendingQueryHelper getHelper(Context context) {
        synchronized (PendingQueryHelper.class) {
            if (helper == null) {
                helper = new PendingQueryHelper(context.getApplicationContext());
            }
            usageCounter.incrementAndGet();
            return helper;
        }
    }

    /**
     * Creates the ORMLite data access object once; SneakyThrows lets its SQLException escape
     * without being declared.
     */
    @SneakyThrows
    private Dao getDao() {
        if (dao == null) {
            dao = getDao(PendingQueryRecord.class);
        }
        return dao;
    }

    @Override
    public void close() {
        synchronized (PendingQueryHelper.class) {
            // Only the last holder closes; clearing helper makes the next getHelper open a fresh
            // instance.
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                helper = null;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure is only logged, so the table can be missing afterwards.
        try {
            TableUtils.createTable(connectionSource, PendingQueryRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Any upgrade drops the table with every queued record and builds it again empty.
            TableUtils.dropTable(connectionSource, PendingQueryRecord.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    public PendingQueryRecord add(PendingQueryRecord record) throws SQLException {
        int result = getDao().create(record);
        // create reports the inserted row count, and anything other than one becomes an error;
        // ORMLite writes the generated id back into the record, so the returned object carries it.
        if (result != 1) {
            throw new SQLException("Can`t add local record");
        }

        return record;
    }

    @SneakyThrows
    public List getUnfinished() {
        QueryBuilder queryBuilder = getDao().queryBuilder();
        // Oldest first by creation time, restricted to rows not marked finished.
        queryBuilder.orderBy(PendingQueryRecord.CREATED_AT_COLUMN, true);
        queryBuilder.where().eq(PendingQueryRecord.FINISHED_COLUMN, false);
        PreparedQuery prepare = queryBuilder.prepare();
        return getDao().query(prepare);
    }

    public void deleteUnfinished() throws SQLException {
        DeleteBuilder deleteBuilder = getDao().deleteBuilder();
        deleteBuilder.where().eq(PendingQueryRecord.FINISHED_COLUMN, false);
        PreparedDelete prepare = deleteBuilder.prepare();
        getDao().delete(prepare);
    }

    public PendingQueryRecord update(PendingQueryRecord record) throws SQLException {
        getDao().update(record);
        return record;
    }
}
