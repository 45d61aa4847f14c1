package com.solrafen.snappii.ui.view.form;

import android.content.Context;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.SaveFormValueHelper;
import com.solrafen.snappii.database.orm.SaveFormValueRecord;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * Keeps what the user entered in a form on the device (the "save data in form fields" answer), one record per
 * form and edited data-source row, and gives it back when the form opens again.
 */
public class FormValueDatabaseInteractor {
    private final Context context;

    public FormValueDatabaseInteractor(Context context) {
        this.context = context;
    }

    private static String getFormId(Control control) {
        Control form = control.isControlContainer() ? control.getWrappedControl() : control;
        return form.getControlId();
    }

    private static String getItemKey(SFormValue formValue) {
        DatasourceItem item = formValue.getDatasourceItem();
        return item != null && item.getPrimaryKey() != null ? item.getPrimaryKey() : "";
    }

    /** Adds the stored values of the form to the given form value; true when there were any. */
    public boolean loadFormInputsFromDatabase(Control control, SFormValue formValue) {
        SaveFormValueHelper helper = SaveFormValueHelper.getHelper(context);
        try {
            SaveFormValueRecord record = helper.selectOne(getFormId(control), getItemKey(formValue));
            if (record == null || record.getFormValue() == null) {
                return false;
            }
            for (SValue value : record.getFormValue().getValues()) {
                value.setParentValue(formValue);
                formValue.addControlValue(value);
            }
            return true;
        } catch (Exception e) {
            Timber.e(e, "on loading saved form values");
            return false;
        } finally {
            helper.close();
        }
    }

    public void storeFormDataToDatabase(SFormValue formValue, Control control) {
        SaveFormValueHelper helper = SaveFormValueHelper.getHelper(context);
        try {
            SaveFormValueRecord record = new SaveFormValueRecord();
            record.setFormId(getFormId(control));
            record.setDataSourceItemPrimaryKey(getItemKey(formValue));
            record.setFormValue(formValue.clone(formValue.getControlId()));
            helper.save(record);
        } catch (SQLException e) {
            Timber.e(e, "on saving form values");
        } finally {
            helper.close();
        }
    }

    public void resetSavedData(SFormValue formValue, Control control) {
        SaveFormValueHelper helper = SaveFormValueHelper.getHelper(context);
        try {
            helper.delete(getFormId(control), getItemKey(formValue));
        } catch (SQLException e) {
            Timber.e(e, "on removing saved form values");
        } finally {
            helper.close();
        }
    }
}
