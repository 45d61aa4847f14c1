/*
 * Handles the wakeful intent forwarded by SnappiiAlarmManager.Receiver. It unpacks the alarm
 * record and snooze count, opens AlarmActivity when the alarm should ring, and then releases the
 * wake lock.
 */
package com.solrafen.snappii.service.alarms;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.solrafen.snappii.database.orm.AlarmRecord;
import com.solrafen.snappii.ui.activities.AlarmActivity;

import java.util.Calendar;

import timber.log.Timber;

public class StartAlarmService extends IntentService {

    public StartAlarmService() {
        super("StartAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("Start handle intent");
        Bundle wrapper = intent.getBundleExtra("alarm-wrapper");
        // Alarms scheduled by activateAlarm carry no snooze number, so they read as 0.
        int snoozeNumber = intent.getIntExtra("snooze-number", 0);
        AlarmRecord record = (AlarmRecord) wrapper.getSerializable("alarm");
        boolean isActive = false;
        switch (record.getType()) {
            case ONE_SHOT:
            case REPEATBLE:
                isActive = true;
                break;
            case ALARM:
                Calendar calendar = Calendar.getInstance();
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives 0–6 with
                // Sunday as 0, and that value is looked up in the record's active days.
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                isActive = record.getActiveDays().contains(dayOfWeek);
            default:
        }
        if (isActive) {
            Intent activityIntent = new Intent(this, AlarmActivity.class);
            activityIntent.putExtra("alarm", record);
            activityIntent.putExtra("snooze-number", snoozeNumber);
            // A service context has no task of its own, so NEW_TASK is required to start an
            // activity from here.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            Timber.d("Start alarm activity");
            startActivity(activityIntent);
        }
        Timber.d("complete wakeful intent");
        // Releases the wake lock taken by startWakefulService. It runs whether or not the activity
        // was started.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
