package com.solrafen.snappii.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * The offline submission queue: FormSubmitTaskRecords with their SubmitInfoRecords. Shared like
 * the other helpers: getHelper() counts its users and close() closes with the last one.
 */
public class FormSubmitTaskHelper extends OrmLiteSqliteOpenHelper {

    private static FormSubmitTaskHelper helper;
    private static AtomicInteger usageCounter = new AtomicInteger(0);
    private Dao<FormSubmitTaskRecord, Integer> taskDao;
    private Dao<SubmitInfoRecord, Integer> infoDao;

    public FormSubmitTaskHelper(Context context) {
        super(context, "SubmitTasks", null, 1);
    }

    public static synchronized FormSubmitTaskHelper getHelper(Context context) {
        if (helper == null) {
            helper = new FormSubmitTaskHelper(context.getApplicationContext());
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    private Dao<FormSubmitTaskRecord, Integer> getTaskDao() throws SQLException {
        if (taskDao == null) {
            taskDao = getDao(FormSubmitTaskRecord.class);
        }
        return taskDao;
    }

    private Dao<SubmitInfoRecord, Integer> getInfoDao() throws SQLException {
        if (infoDao == null) {
            infoDao = getDao(SubmitInfoRecord.class);
        }
        return infoDao;
    }

    @Override
    public void close() {
        synchronized (FormSubmitTaskHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                helper = null;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, SubmitInfoRecord.class);
            TableUtils.createTable(connectionSource, FormSubmitTaskRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, FormSubmitTaskRecord.class, true);
            TableUtils.dropTable(connectionSource, SubmitInfoRecord.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    public void delete(FormSubmitTaskRecord record) throws SQLException {
        getTaskDao().delete(record);
        if (record.getSubmitInfo() != null) {
            getInfoDao().delete(record.getSubmitInfo());
        }
    }

    public void deleteUnfinished() throws SQLException {
        DeleteBuilder<FormSubmitTaskRecord, Integer> deleteBuilder = getTaskDao().deleteBuilder();
        deleteBuilder.where().eq(FormSubmitTaskRecord.FINISHED_COLUMN, false);
        deleteBuilder.delete();
    }

    /**
     * The oldest unfinished submissions (at most limit) of the app appDbId in the given branch.
     */
    public List<FormSubmitTaskRecord> getUnfinishedBatch(int appDbId, int branch, long limit) throws SQLException {
        QueryBuilder<SubmitInfoRecord, Integer> infoQuery = getInfoDao().queryBuilder();
        infoQuery.where().eq(SubmitInfoRecord.APP_DB_ID_COLUMN, appDbId).and().eq(SubmitInfoRecord.BRANCH_COLUMN, branch);
        QueryBuilder<FormSubmitTaskRecord, Integer> taskQuery = getTaskDao().queryBuilder();
        taskQuery.where().eq(FormSubmitTaskRecord.FINISHED_COLUMN, false);
        taskQuery.orderBy(FormSubmitTaskRecord.CREATED_AT_COLUMN, true).limit(limit);
        return taskQuery.join(infoQuery).query();
    }

    /**
     * Stores a new task (and its SubmitInfoRecord) or the changes of a stored one.
     */
    public FormSubmitTaskRecord save(FormSubmitTaskRecord record) throws SQLException {
        Date now = Calendar.getInstance().getTime();
        if (record.getCreatedAt() == null) {
            record.setCreatedAt(now);
        }
        record.setLastUpdateAt(now);
        getTaskDao().createOrUpdate(record);
        return record;
    }
}
