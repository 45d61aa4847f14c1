package com.solrafen.snappii.utils;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$ChangeUnfinishedSubmissions;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskHelper;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SubmitUtils {

    /**
     * @return the submit actions of a form (of the form a container wraps), none for other controls
     */
    public static List<FormAction> getFormAction(Control control) {
        Control form = control != null && control.isControlContainer() && control.getWrappedControl() != null
                ? control.getWrappedControl() : control;
        List<FormAction> actions = new ArrayList<>();
        if (form instanceof UniversalForm && ((UniversalForm) form).getActions() != null) {
            actions.addAll(((UniversalForm) form).getActions());
        }
        return actions;
    }

    /**
     * The number of submissions of the loaded app still waiting in the offline queue.
     */
    public static int getUnfinishedSubmissionsCount() {
        Context context = SnappiiApplication.getContext();
        Config config = SnappiiApplication.getConfig();
        SnappiiAppModule module = SnappiiApplication.getInstance() != null ? SnappiiApplication.getInstance().getAppModule() : null;
        if (context == null || config == null || module == null) {
            return 0;
        }
        FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
        try {
            return helper.getUnfinishedBatch(config.getAppDbId(), module.getAppLoadRequest().getBranch(), Long.MAX_VALUE).size();
        } catch (SQLException e) {
            Timber.e(e);
            return 0;
        } finally {
            helper.close();
        }
    }

    /**
     * Drops a queued submission (its sending was given up) and tells the forms.
     */
    public static void removeFormSubmissionTask(Context context, int submitTaskRecordId) {
        FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
        try {
            Dao<FormSubmitTaskRecord, Integer> dao = helper.getDao(FormSubmitTaskRecord.class);
            FormSubmitTaskRecord record = dao.queryForId(submitTaskRecordId);
            if (record != null) {
                helper.delete(record);
            }
        } catch (SQLException e) {
            Timber.e(e);
        } finally {
            helper.close();
        }
        EventBus.getDefault().post(new BusMessages$ChangeUnfinishedSubmissions());
    }
}
