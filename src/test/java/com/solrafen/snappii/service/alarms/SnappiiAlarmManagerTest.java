package com.solrafen.snappii.service.alarms;

import static com.solrafen.snappii.submit.tasks.SendToLoginTaskTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.orm.AlarmHelper;
import com.solrafen.snappii.database.orm.AlarmRecord;
import com.solrafen.snappii.ui.activities.AlarmActivity;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.reminder.SRemindersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

/** Job: a reminder set on the reminders screen rings at its time (the AlarmManager fires it), and is snoozed or dismissed. */
@RunWith(RobolectricTestRunner.class)
public class SnappiiAlarmManagerTest {
    private StandInServer server;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // the manifest's install-time permissions, granted by the system on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void aReminderRingsIsSnoozedAndDismissed() throws Exception {
        AppStart.launch();
        FormFragment buttons = AppStart.openTab("tab-buttons");
        buttonOf(buttons.getView(), "btn-reminder").performClick();
        SRemindersListView list = AppStart.waitFor("the reminders", () -> {
            FormFragment form = AppStart.currentForm();
            return form != buttons && AppStart.isBuilt(form) ? find(form.getView(), SRemindersListView.class) : null;
        });
        long opened = System.currentTimeMillis(); // the dialog proposes the time 5 minutes after it opens
        list.getChildAt(0).performClick(); // Add
        AlertDialog add = shownDialog();
        ((EditText) add.findViewById(R.id.reminder_name)).setText("Check pumps");
        ((EditText) add.findViewById(R.id.reminder_text)).setText("Valve 3");
        long now = System.currentTimeMillis();
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(AppStart.texts(list).contains("Check pumps"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm(); // in 5 minutes (to the minute)
        assertTrue(alarm.triggerAtTime > opened + 240_000 && alarm.triggerAtTime <= now + 300_000);

        alarms.fireAlarm(alarm);
        Activity ringing = ringing();
        assertTrue(AppStart.texts(ringing.getWindow().getDecorView()).containsAll(Arrays.asList("Field Inspector", "Check pumps", "Valve 3")));
        now = System.currentTimeMillis();
        ringing.findViewById(R.id.button_snooze).performClick();
        AppStart.waitFor("the reminder closed", () -> !(AppStart.current() instanceof AlarmActivity));
        ShadowAlarmManager.ScheduledAlarm snoozed = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(Math.abs(snoozed.triggerAtTime - now - 300_000) < 5_000);
        assertTrue(stored().get(0).isActive());

        alarms.fireAlarm(snoozed);
        ringing().findViewById(R.id.button_stop).performClick(); // a one-time reminder is off once dismissed
        AppStart.waitFor("the reminder closed", () -> !(AppStart.current() instanceof AlarmActivity));
        assertFalse(stored().get(0).isActive());
    }

    @Test
    public void repeatingRemindersStartAtTheirNextOccurrenceAfterNow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmRecord hourly = new AlarmRecord();
        hourly.setType(AlarmRecord.Type.REPEATBLE);
        hourly.setRepeatUnit(AlarmRecord.RepeatUnit.HOURLY);
        hourly.setRepeatPeriod(2);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -150); // 2.5 hours ago: next at 1.5 hours from now
        hourly.setStartTime(start.getTime());
        AlarmHelper helper = new AlarmHelper(context);
        helper.addAlarm(hourly);
        helper.close();
        SnappiiAlarmManager.activateAlarm(context, hourly);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(2 * 3_600_000L, alarm.interval);
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 90 * 60_000L) < 61_000);

        AlarmRecord past = new AlarmRecord(); // a one-time reminder whose time is gone is not set
        past.setType(AlarmRecord.Type.ONE_SHOT);
        past.setStartTime(start.getTime());
        helper = new AlarmHelper(context);
        helper.addAlarm(past);
        helper.close();
        SnappiiAlarmManager.activateAlarm(context, past);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private static Activity ringing() {
        return AppStart.waitFor("the reminder ringing", () -> AppStart.current() instanceof AlarmActivity ? AppStart.current() : null);
    }

    private static List<AlarmRecord> stored() throws Exception {
        AlarmHelper helper = new AlarmHelper(RuntimeEnvironment.getApplication());
        try {
            return helper.getAlarms();
        } finally {
            helper.close();
        }
    }

    /** The button of the form that opens the given (wrapped) control. */
    private static View buttonOf(View view, String wrappedId) {
        if (view instanceof SView) {
            Control control = SnappiiApplication.getConfig().getControlById(((SView) view).getControlId());
            if (control != null && control.getWrappedControl() != null && wrappedId.equals(control.getWrappedControl().getControlId())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = buttonOf(((ViewGroup) view).getChildAt(i), wrappedId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
