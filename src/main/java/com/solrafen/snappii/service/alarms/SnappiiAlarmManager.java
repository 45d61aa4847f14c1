/*
 * Schedules alarm records with the system AlarmManager and routes each firing back through
 * Receiver to StartAlarmService. activateAlarm sets one exact alarm for a ONE_SHOT record, or a
 * repeating alarm for ALARM and REPEATBLE records whose first trigger is moved past the current
 * time. The record id is the PendingIntent request code, so updateAlarm and deactivateAlarm find
 * an alarm by rebuilding the same intent. snoozeAlarm negates the id of repeating records so the
 * snooze gets a separate PendingIntent.
 */
package com.solrafen.snappii.service.alarms;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.solrafen.snappii.database.orm.AlarmHelper;
import com.solrafen.snappii.database.orm.AlarmRecord;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public abstract class SnappiiAlarmManager {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;

    /**
     * If startTime is not in the future, adds the smallest whole number of periods that puts it
     * after now, then clears seconds and milliseconds; a future startTime is returned unchanged.
     */
    private static Date addSecondsWhileInPast(Date startTime, int durationInSec) {
        Date currentDate = Calendar.getInstance().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        if (startTime.compareTo(currentDate) <= 0) {
            // Example: start 10:00:00, now 10:25:00, period 600 s: 1500 s elapsed / 600 = 2, plus
            // 1 gives 3 periods = 1800 s, so the result is 10:30:00.
            calendar.add(Calendar.SECOND, (int) ((((currentDate.getTime() - startTime.getTime()) / SECOND) / durationInSec) + 1) * durationInSec);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        } else {
            return startTime;
        }
    }

    private static Intent createAlarmIntent(Context context, AlarmRecord alarm) {
        // This action string must match the one Receiver checks before it starts the service.
        Intent intent = new Intent("com.solrafen.snappii.service.alarms.SnappiiAlarmManager.START_ALARM_ACTION");
        intent.setClass(context, Receiver.class);
        Bundle wrapper = new Bundle();
        // StartAlarmService reads the record back from this nested bundle under the same
        // "alarm-wrapper" and "alarm" keys.
        wrapper.putSerializable("alarm", alarm);
        intent.putExtra("alarm-wrapper", wrapper);
        return intent;
    }

    private static PendingIntent createPendingIntent(Context context, Intent intent, AlarmRecord alarm) {
        // The record id is the request code, and FLAG_UPDATE_CURRENT swaps the extras of an
        // existing PendingIntent with the same code and intent, so rescheduling a record reuses
        // its slot.
        return PendingIntent.getBroadcast(context, alarm.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * ALARM records repeat daily and REPEATBLE records use their own period in seconds. Any other
     * type keeps its raw start time.
     */
    private static Date calcFirstOccurence(AlarmRecord alarm) {
        if (alarm.getType() == AlarmRecord.Type.ALARM) {
            return addSecondsWhileInPast(alarm.getStartTime(), 24 * 60 * 60);
        } else if (alarm.getType() == AlarmRecord.Type.REPEATBLE) {
            return addSecondsWhileInPast(alarm.getStartTime(), alarm.getRepeatPeriodInSec());
        }
        return alarm.getStartTime();
    }

    /**
     * Returns the interval in milliseconds. ALARM is always one day. Otherwise the unit length is
     * multiplied by the count, e.g. HOURLY with period 3 gives 3 × 3,600,000 = 10,800,000. A unit
     * not listed leaves 0.
     */
    private static long getRepeatPeriod(AlarmRecord alarm) {
        long repeatPeriod = 0L;
        if (alarm.getType() == AlarmRecord.Type.ALARM) {
            repeatPeriod = DAY;
        } else {
            switch (alarm.getRepeatUnit()) {
                case MINUTE:
                    repeatPeriod = MINUTE;
                    break;
                case HOURLY:
                    repeatPeriod = HOUR;
                    break;
                case DAILY:
                    repeatPeriod = DAY;
                    break;
                case WEEKLY:
                    repeatPeriod = WEEK;
                    break;
            }
            repeatPeriod *= alarm.getRepeatPeriod();
        }
        return repeatPeriod;
    }

    private static PendingIntent getPendingAlarmIntent(Context context, AlarmRecord alarm) {
        Intent intent = createAlarmIntent(context, alarm);
        return createPendingIntent(context, intent, alarm);
    }

    /**
     * A ONE_SHOT record whose start time has passed is not scheduled at all.
     */
    public static void activateAlarm(Context context, AlarmRecord alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingAlarmIntent(context, alarm);
        switch (alarm.getType()) {
            case ONE_SHOT:
                Date currentDate = Calendar.getInstance().getTime();
                if (alarm.getStartTime().compareTo(currentDate) > 0) {
                    setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP,
                            alarm.getStartTime().getTime(), pendingIntent);
                }
                break;
            case ALARM:
            case REPEATBLE:
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calcFirstOccurence(alarm).getTime(),
                        getRepeatPeriod(alarm), pendingIntent);
        }
    }

    private static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * From API 23 the alarm also fires during Doze. Older releases fall back to setExact.
     */
    public static void setExactAndAllowWhileIdle(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        if (isAtLeastMarshmallow()) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            alarmManager.setExact(type, triggerAtMillis, operation);
        }
    }

    public static void snoozeAlarm(Context context, AlarmRecord alarm, int snoozeNumber) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm.getType() != AlarmRecord.Type.ONE_SHOT) {
            // The negated id gives the snooze its own request code, so it does not replace the
            // record's repeating PendingIntent. The id is flipped back once the PendingIntent
            // exists, so the caller's record keeps its id.
            alarm.setId(-alarm.getId());
        }
        Intent intent = createAlarmIntent(context, alarm);
        intent.putExtra("snooze-number", snoozeNumber);
        PendingIntent pendingIntent = createPendingIntent(context, intent, alarm);
        if (alarm.getType() != AlarmRecord.Type.ONE_SHOT) {
            alarm.setId(-alarm.getId());
        }
        Calendar calendar = Calendar.getInstance();
        // The snooze fires snoozeDuraionInSec seconds from now through an inexact set call.
        calendar.add(Calendar.SECOND, alarm.getSnoozeDuraionInSec());
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTime().getTime(), pendingIntent);
    }

    /**
     * Rebuilds the same intent and request code as activateAlarm, so cancel() removes that alarm.
     * Snoozes made with a negated id have a different request code.
     */
    public static void deactivateAlarm(Context context, AlarmRecord alarm) {
        PendingIntent pendingIntent = getPendingAlarmIntent(context, alarm);
        pendingIntent.cancel();
    }

    /**
     * Re-registers every active record from the database. An SQLException is only logged, and the
     * helper is closed in every case.
     */
    public static void sheduleAlarms(Context context) {
        AlarmHelper helper = new AlarmHelper(context);
        try {
            for (AlarmRecord alarm : helper.getActiveAlarms()) {
                activateAlarm(context, alarm);
            }
        } catch (SQLException e) {
            Timber.e(e, "");
        } finally {
            helper.close();
        }
    }

    /**
     * Cancelling first means a changed start time or period replaces the old schedule instead of
     * adding to it.
     */
    public static void updateAlarm(Context context, AlarmRecord alarm) {
        deactivateAlarm(context, alarm);
        if (alarm.isActive()) {
            activateAlarm(context, alarm);
        }
    }

    // Receiver
    public static class Receiver extends WakefulBroadcastReceiver {

        /**
         * startWakefulService needs the WAKE_LOCK permission, so without it the broadcast is
         * dropped. Only START_ALARM_ACTION starts StartAlarmService.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Call receiver");
            boolean hasPermission = context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                Timber.d("Reminder permission is not granted");
                return;
            }
            if (intent.getAction().equals("com.solrafen.snappii.service.alarms.SnappiiAlarmManager.START_ALARM_ACTION")) {
                Timber.d("Start service");
                Intent startIntent = new Intent(context, StartAlarmService.class);
                // Forwards all extras, including "alarm-wrapper" and, for snoozes,
                // "snooze-number".
                startIntent.putExtras(intent.getExtras());
                startWakefulService(context, startIntent);
            } else {
                Timber.d("not start service");
            }
        }
    }
}
