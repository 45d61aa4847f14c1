/*
 * Full-screen alarm screen for one AlarmRecord passed in the launching intent under "alarm".
 * onCreate fills the labels and prepares the ringtone, vibrator and notification manager. onStart
 * plays the alarm and arms a 30-second timeout, and onStop silences it. The screen closes through
 * one of three paths: Snooze reschedules the alarm, Stop deactivates a ONE_SHOT alarm, and the
 * timeout either snoozes again or posts a "Missed reminder" notification. The notification uses
 * the alarm id as its id, so both buttons can cancel it with that same id.
 */
package com.solrafen.snappii.ui.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.database.orm.AlarmHelper;
import com.solrafen.snappii.database.orm.AlarmRecord;
import com.solrafen.snappii.service.alarms.SnappiiAlarmManager;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.NotificationBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AlarmActivity extends Activity {
    AlarmRecord activeAlarm;
    /**
     * True only when the VIBRATE permission is granted and the alarm asks for vibration;
     * startAlarm and stopAlarm both check it.
     */
    private boolean isVibrate = false;
    private Vibrator vibrator;
    private Ringtone ringtone;
    private NotificationManager notificationManager;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main-thread handler by startAlarm and removed by both button listeners, so the
     * timeout only fires when the user does nothing.
     */
    private final Runnable timeIsUpRunnable = new Runnable() {
        @Override
        public void run() {
            timeIsUp();
        }
    };

    private void startAlarm() {
        startRingtone();
        if (isVibrate) {
            startVibrate();
        }
        //auto stop if time is up
        uiHandler.removeCallbacks(timeIsUpRunnable);
        uiHandler.postDelayed(timeIsUpRunnable, TimeUnit.SECONDS.toMillis(30));
    }

    private void startRingtone() {
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void startVibrate() {
        if (vibrator != null) {
            // The array lists alternating off and on durations in milliseconds, starting with a
            // zero delay. A repeat index of 0 loops the pattern from its first element until
            // stopVibrate calls cancel().
            vibrator.vibrate(new long[]{
                            0, 100, 100, 100,
                            100, 100, 100, 100,
                            300, 100, 100, 100,
                            100, 300, 300, 100,
                            100, 300, 100, 300,
                            100, 300, 300},
                    0);
        }
    }

    private void stopAlarm() {
        stopRingtone();
        if (isVibrate) {
            stopVibrate();
        }
    }

    private void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    private void stopVibrate() {
        if (vibrator != null)
            vibrator.cancel();
    }

    /**
     * Decides what happens when the alarm rings for 30 seconds unanswered. ONE_SHOT and REPEATBLE
     * alarms post a missed notification. ALARM alarms snooze again with the count raised by one,
     * while the count is below 3.
     */
    private void timeIsUp() {
        boolean showNotification = false;
        switch (activeAlarm.getType()) {
            case ONE_SHOT:
            case REPEATBLE:
                showNotification = true;
                break;

            case ALARM:
                // For example, snooze-number 0, 1 or 2 schedules another snooze carrying 1, 2 or
                // 3. An intent already carrying 3 falls through to the missed notification. A
                // missing extra counts as 0.
                int snoozeNumber = getIntent().getIntExtra("snooze-number", 0);
                if (snoozeNumber < 3) {
                    //snooze if not exceed limit
                    SnappiiAlarmManager.snoozeAlarm(this, activeAlarm, snoozeNumber + 1);
                } else {
                    // show missed notification
                    showNotification = true;
                }
                break;
        }

        if (showNotification) {
            // The title is the current local date-time followed by the alarm name, for example
            // "<datetime> Morning pills".
            String reminderTitle = DateTimeUtils.convertDateToLocalString(Calendar.getInstance().getTime(), DataType.DATETIME) + " " + activeAlarm.getName();
            // The sound resource URI is built from the app's package and the raw resource named
            // "notification".
            Uri defaultSound = Uri.parse("android.resource://" + this.getPackageName() + "/raw/" + "notification");
            Notification notification = NotificationBuilder.build(this, R.drawable.notification_icon,
                    reminderTitle, "Missed reminder",
                    activeAlarm.getDescription(), defaultSound, System.currentTimeMillis(), null, true);
            // The notification id is the alarm id, so a later Snooze or Stop press for the same
            // alarm replaces or cancels it.
            notificationManager.notify(activeAlarm.getId(), notification);
        }
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Turns the screen on, shows this window over the lock screen and keeps the screen on
        // while the alarm is visible. onDetachedFromWindow clears the same three flags.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_activity_layout);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The alarm arrives as a serialized AlarmRecord. Every later step reads activeAlarm, so
        // this must run before anything else in the activity uses it.
        activeAlarm = (AlarmRecord) bundle.getSerializable("alarm");

        TextView reminderName = (TextView) findViewById(R.id.reminder_name);
        TextView reminderText = (TextView) findViewById(R.id.reminder_text);
        TextView incomeAppName = (TextView) findViewById(R.id.app_name);
        TextView curDateTextView = (TextView) findViewById(R.id.cur_date);
        TextView curTimeTextView = (TextView) findViewById(R.id.cur_time);

        curDateTextView.setText(DateTimeUtils.convertDateToLocalString(Calendar.getInstance().getTime(), DataType.DATE));
        curTimeTextView.setText(DateTimeUtils.convertDateToLocalString(Calendar.getInstance().getTime(), DataType.TIME));
        incomeAppName.setText(activeAlarm.getAppName());
        reminderName.setText(activeAlarm.getName());
        reminderText.setText(activeAlarm.getDescription());

        isVibrate = checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED && activeAlarm.isVibrate();

        Button buttonSnooze = (Button) findViewById(R.id.button_snooze);
        Button buttonStop = (Button) findViewById(R.id.button_stop);

        buttonSnooze.setOnClickListener(new SnoozeClickListener());
        buttonStop.setOnClickListener(new StopClickListener());

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The ringtone comes from the URI stored on the alarm. startRingtone and stopRingtone skip
        // the call when getRingtone returns null.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(activeAlarm.getRingtoneUri()));

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Window window = getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The alarm starts in onStart and stops in onStop, so it only plays while the activity is
        // visible.
        startAlarm();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAlarm();
    }

    private class SnoozeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancels the pending timeout first, so timeIsUp cannot also snooze or notify after
            // this button has handled the alarm.
            uiHandler.removeCallbacks(timeIsUpRunnable);
            notificationManager.cancel(activeAlarm.getId());
            stopAlarm();
            int snoozeNumber = getIntent().getIntExtra("snooze-number", 0);
            // Reschedules through SnappiiAlarmManager with the snooze count read from the
            // launching intent.
            SnappiiAlarmManager.snoozeAlarm(AlarmActivity.this, activeAlarm, snoozeNumber);
            finish();
        }
    }

    private class StopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            uiHandler.removeCallbacks(timeIsUpRunnable);
            notificationManager.cancel(activeAlarm.getId());
            // Only ONE_SHOT alarms are marked inactive and saved. Repeating alarms and ALARM
            // alarms are just silenced and keep their schedule.
            if (activeAlarm.getType() == AlarmRecord.Type.ONE_SHOT) {
                activeAlarm.setActive(false);
                AlarmHelper alarmHelper = new AlarmHelper(AlarmActivity.this);
                try {
                    // The database row is updated before the system schedule is refreshed. On
                    // SQLException the trace is printed and the helper is still closed in finally.
                    alarmHelper.updateAlarm(activeAlarm);
                    SnappiiAlarmManager.updateAlarm(AlarmActivity.this, activeAlarm);
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    alarmHelper.close();
                }
            }
            stopAlarm();
            finish();
        }
    }
}
