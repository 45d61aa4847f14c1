package com.solrafen.snappii.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

/**
 * The stored reminders (AlarmRecord). Open one per use and close it.
 */
public class AlarmHelper extends OrmLiteSqliteOpenHelper {

    private Dao<AlarmRecord, Integer> dao;

    public AlarmHelper(Context context) {
        super(context.getApplicationContext(), "Alarms", null, 1);
    }

    private Dao<AlarmRecord, Integer> getAlarmDao() throws SQLException {
        if (dao == null) {
            dao = getDao(AlarmRecord.class);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AlarmRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, AlarmRecord.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    public AlarmRecord addAlarm(AlarmRecord alarm) throws SQLException {
        getAlarmDao().create(alarm);
        return alarm;
    }

    public List<AlarmRecord> getActiveAlarms() throws SQLException {
        return getAlarmDao().queryForEq(AlarmRecord.ACTIVE_COLUMN, true);
    }

    public List<AlarmRecord> getAlarms() throws SQLException {
        return getAlarmDao().queryForAll();
    }

    public void removeAlarm(AlarmRecord alarm) throws SQLException {
        getAlarmDao().deleteById(alarm.getId());
    }

    public void updateAlarm(AlarmRecord alarm) throws SQLException {
        getAlarmDao().update(alarm);
    }
}
