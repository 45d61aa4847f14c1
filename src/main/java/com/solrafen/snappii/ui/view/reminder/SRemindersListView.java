package com.solrafen.snappii.ui.view.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.database.orm.AlarmHelper;
import com.solrafen.snappii.database.orm.AlarmRecord;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.service.alarms.SnappiiAlarmManager;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * The reminders of a ReminderButton: the stored alarms, each with its next time and an on/off switch
 * (a long press removes one), and an add button that sets a new one with the SnappiiAlarmManager.
 */
public class SRemindersListView extends LinearLayout implements SView {

    /** The repeat choices of the add dialog, in the order of R.array.reminder_repeat_options. */
    private static final AlarmRecord.Type[] REPEAT_TYPES = {AlarmRecord.Type.ONE_SHOT, AlarmRecord.Type.ALARM,
            AlarmRecord.Type.REPEATBLE, AlarmRecord.Type.REPEATBLE};
    private static final AlarmRecord.RepeatUnit[] REPEAT_UNITS = {AlarmRecord.RepeatUnit.DAILY, AlarmRecord.RepeatUnit.DAILY,
            AlarmRecord.RepeatUnit.HOURLY, AlarmRecord.RepeatUnit.WEEKLY};

    private final LinearLayout list;
    private String controlId;

    public SRemindersListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        Button addButton = new Button(context);
        addButton.setText(Utils.getLocalString("addButton", "Add"));
        addButton.setOnClickListener(v -> showAddDialog());
        addView(addButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static SView createView(Context context, Control control) {
        SRemindersListView view = new SRemindersListView(context);
        view.setControlId(control.getControlId());
        return view;
    }

    private List<AlarmRecord> loadAlarms() {
        AlarmHelper helper = new AlarmHelper(getContext());
        try {
            return helper.getAlarms();
        } catch (SQLException e) {
            Timber.e(e, "load reminders");
            return Collections.emptyList();
        } finally {
            helper.close();
        }
    }

    private String describe(AlarmRecord alarm) {
        String[] repeats = getResources().getStringArray(R.array.reminder_repeat_options);
        int choice = alarm.getType() == AlarmRecord.Type.REPEATBLE
                ? Arrays.asList(REPEAT_UNITS).lastIndexOf(alarm.getRepeatUnit()) : Arrays.asList(REPEAT_TYPES).indexOf(alarm.getType());
        return DateTimeUtils.convertDateToLocalString(alarm.getStartTime(), DataType.DATETIME)
                + (choice > 0 ? ", " + repeats[choice] : "");
    }

    private void refresh() {
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final AlarmRecord alarm : loadAlarms()) {
            View row = inflater.inflate(R.layout.reminder_list_item, list, false);
            ((TextView) row.findViewById(R.id.reminder_name)).setText(alarm.getName());
            ((TextView) row.findViewById(R.id.reminder_text)).setText(describe(alarm));
            CompoundButton active = row.findViewById(R.id.checkBox);
            active.setChecked(alarm.isActive());
            active.setOnCheckedChangeListener((button, checked) -> {
                alarm.setActive(checked);
                AlarmHelper helper = new AlarmHelper(getContext());
                try {
                    helper.updateAlarm(alarm);
                    SnappiiAlarmManager.updateAlarm(getContext(), alarm);
                } catch (SQLException e) {
                    Timber.e(e, "update reminder");
                } finally {
                    helper.close();
                }
            });
            row.setOnLongClickListener(v -> {
                confirmRemove(alarm);
                return true;
            });
            list.addView(row);
        }
    }

    private void confirmRemove(final AlarmRecord alarm) {
        new AlertDialog.Builder(getContext())
                .setMessage(Utils.getLocalString("deleteConfirmation", "Are you sure you want to delete it?"))
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .setPositiveButton(Utils.getLocalString("deleteButton", "Delete"), (dialog, which) -> {
                    AlarmHelper helper = new AlarmHelper(getContext());
                    try {
                        helper.removeAlarm(alarm);
                        SnappiiAlarmManager.deactivateAlarm(getContext(), alarm);
                    } catch (SQLException e) {
                        Timber.e(e, "remove reminder");
                    } finally {
                        helper.close();
                    }
                    refresh();
                })
                .show();
    }

    private void showAddDialog() {
        final View form = LayoutInflater.from(getContext()).inflate(R.layout.reminder_edit_dialog, null);
        final TimePicker timePicker = form.findViewById(R.id.reminder_time);
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        timePicker.setHour(soon.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(soon.get(Calendar.MINUTE));
        ((DatePicker) form.findViewById(R.id.reminder_date)).updateDate(soon.get(Calendar.YEAR), soon.get(Calendar.MONTH),
                soon.get(Calendar.DAY_OF_MONTH));
        new AlertDialog.Builder(getContext())
                .setView(form)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .setPositiveButton(Utils.getLocalString("saveButton", "Save"), (dialog, which) -> addReminder(form))
                .show();
    }

    private void addReminder(View form) {
        DatePicker date = form.findViewById(R.id.reminder_date);
        TimePicker time = form.findViewById(R.id.reminder_time);
        int repeat = ((Spinner) form.findViewById(R.id.reminder_repeat)).getSelectedItemPosition();
        Calendar start = Calendar.getInstance();
        start.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute(), 0);
        start.set(Calendar.MILLISECOND, 0);

        AlarmRecord alarm = new AlarmRecord();
        String name = ((EditText) form.findViewById(R.id.reminder_name)).getText().toString();
        alarm.setName(StringUtils.isBlank(name) ? Utils.getLocalString("reminderTitle", "Reminder") : name);
        alarm.setDescription(((EditText) form.findViewById(R.id.reminder_text)).getText().toString());
        alarm.setStartTime(start.getTime());
        alarm.setType(REPEAT_TYPES[Math.max(repeat, 0)]);
        alarm.setRepeatUnit(REPEAT_UNITS[Math.max(repeat, 0)]);
        alarm.setActiveDays(new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6)));
        Config config = SnappiiApplication.getConfig();
        alarm.setAppName(config != null ? config.getAppName() : "");
        alarm.setVibrate(true);
        alarm.setRingtoneUri(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());

        AlarmHelper helper = new AlarmHelper(getContext());
        try {
            helper.addAlarm(alarm);
            SnappiiAlarmManager.activateAlarm(getContext(), alarm);
        } catch (SQLException e) {
            Timber.e(e, "add reminder");
        } finally {
            helper.close();
        }
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public SValue getValue() {
        return null;
    }

    @Override
    public void setValue(SValue value) {
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }
}
