/*
 * Collects a date, a time or both from the user through Android picker dialogs and reports the
 * result as a localized string to the field listener. The constructor seeds a shared Calendar from
 * the field's current value. run() opens the first needed dialog. Each dialog writes its part into
 * that Calendar, sets its chosen flag and calls notifyChosen(). notifyChosen() then either chains
 * to the time dialog or formats and emits the value.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class SetDateTimeValueAction extends SetItemValueAction {
    private Context context;
    /**
     * The two need flags are fixed at construction and decide which dialogs appear, which parse
     * format is used, which icon is shown and which DataType formats the output.
     */
    private boolean needChooseDate;
    private boolean needChooseTime;
    /**
     * This Calendar is never reset, so a second run() opens the pickers on the previous selection
     * rather than on the field's stored value.
     */
    private Calendar calendar;
    /**
     * These flags are cleared in run() and set only by the dialog callbacks, so a cancelled dialog
     * leaves them false and no value is emitted.
     */
    private boolean isDateChosen = false;
    private boolean isTimeChosen = false;

    public SetDateTimeValueAction(Context context, String text, PdfField fieldOptions, boolean needChooseDate, boolean needChooseTime) {
        super(text, fieldOptions);
        this.needChooseDate = needChooseDate;
        this.needChooseTime = needChooseTime;
        calendar = Calendar.getInstance();
        this.context = context;
        initCalendar();
    }

    private void chooseDate() {
        // The listener is null because the date is read in the custom positive button below
        // instead.
        DatePickerDialog dialog = new DatePickerDialog(context, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, Utils.getLocalString("doneButton", "Done"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                isDateChosen = true;
                notifyChosen();
            }
        });
        dialog.show();
    }

    private void chooseTime() {
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                isTimeChosen = true;
                notifyChosen();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        dialog.show();
    }

    private void initCalendar() {
        String dateTimeFormat;
        // The format string must match how the value was stored. For example, a time-only field
        // parses with "time". If parsing returns null, the Calendar keeps the current moment.
        if (needChooseDate && needChooseTime) {
            dateTimeFormat = "datetime";
        } else if (needChooseDate) {
            dateTimeFormat = "date";
        } else {
            dateTimeFormat = "time";
        }
        Date date = DateTimeUtils.localStringToDate(getItemOptions().value, dateTimeFormat);
        if (date != null) {
            calendar.setTime(date);
        }
    }

    @Override
    public int getIcon() {
        if (needChooseDate && needChooseTime) {
            return R.drawable.datetime;
        }
        if (needChooseDate) {
            return R.drawable.date;
        }
        if (needChooseTime) {
            return R.drawable.time;
        }
        // Reached only when neither part is needed, which falls back to the combined icon.
        return R.drawable.datetime;
    }

    public void notifyChosen() {
        // A dialog has finished. For example, with both parts needed and the date just picked, the
        // date check passes but time is still unchosen, so the time dialog opens. After the time
        // is picked, both checks pass and the DATETIME string is emitted. If the date is needed
        // but not chosen yet, nothing happens.
        if (needChooseDate == isDateChosen) {
            if (needChooseTime == isTimeChosen) {
                DataType dataType = DataType.DATETIME;
                if (!needChooseDate || !needChooseTime) {
                    if (needChooseDate) {
                        dataType = DataType.DATE;
                    } else if (needChooseTime) {
                        dataType = DataType.TIME;
                    }
                }
                notifyValueChanged(DateTimeUtils.convertDateToLocalString(calendar.getTime(), dataType));
            } else {
                chooseTime();
            }
        }
    }

    @Override
    public void run() {
        isDateChosen = false;
        isTimeChosen = false;
        // When neither part is needed, no dialog opens and nothing is ever emitted.
        if (needChooseDate) {
            chooseDate();
        } else if (needChooseTime) {
            chooseTime();
        }
    }
}
