/*
 * Turns a submission into ordered lists of FormSubmitTask objects: one list of preparation tasks
 * for the form value, and one of action tasks chosen by each FormAction's type. Actions are first
 * sorted so that login and sign-up come before submitByDatasource, which comes before the rest.
 * Each action is then mapped to a concrete task, and datasource actions are dropped for forms that
 * run automatic list operations. Preparation decides whether files or PDF documents need
 * processing by scanning the actions and the form's top-level values.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.submit.SubmitFormData;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfDocumentValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SubmitTasksFactory  {

    /**
     * The returned order is fixed: radio-button preparation always, then file upload, then PDF
     * preparation; with prepareFiles false only the radio-button task is returned.
     */
    public static List<FormSubmitTask> createPrepareTasks(SFormValue aFormValue, List<FormAction> actions,
                                                          SubmitInfoRecord record, boolean prepareFiles) {
        List<FormSubmitTask> tasks = new ArrayList<>();
        Config config = SnappiiApplication.getConfig();
        Integer appId = record.getAppDbId();
        int userId = record.getUserId();
        tasks.add(new PrepareRadioButtonTask(aFormValue));
        // Upload is added only if at least one action may send data off the device (see
        // needToUploadFiles); appId here is the database id from getAppDbId.
        if (needToUploadFiles(config, actions) && prepareFiles) {
            tasks.add(new PrepareUploadFilesTask(aFormValue, appId, userId));
        }
        if (needUpdatePdfDocument(aFormValue) && prepareFiles) {
            tasks.add(new PreparePdfDocumentTask(aFormValue));
        }
        return tasks;
    }

    public static List<FormSubmitTask> createSubmitTasks(SubmitFormData data) {
        List<FormAction> actions = data.getActions();
        SFormValue aFormValue = data.getFormValue();
        SubmitInfoRecord record = data.getSubmitInfo();
        FormSubmitTaskRecord.UserChosenReportType userChosenReportType = data.getReportType();
        UniversalForm form = data.getUniversalForm();
        String formRequestId = data.getFormRequestId();
        // Sorts the list returned by getActions in place; Collections.sort is stable, so actions
        // of the same rank keep their configured order. Example: email, submitByDatasource,
        // submitLogin becomes submitLogin, submitByDatasource, email.
        Collections.sort(actions, new ActionComparator());
        Config config = SnappiiApplication.getConfig();
        List<FormSubmitTask> tasks = new ArrayList<>();
        for (FormAction action : actions) {
            // Datasource actions are left out when the form is a UniversalFormControl with auto
            // list operation on; every other action yields exactly one task.
            if (action.isDataSourceAction() && form instanceof UniversalFormControl
                && ((UniversalFormControl) form).isAutoListOperation()) { // skip datasources for list
            } else {
                FormSubmitTask task = createTask(config, form, action, aFormValue, userChosenReportType, record, formRequestId);
                tasks.add(task);
            }
        }
        return tasks;
    }

    private static boolean needUpdatePdfDocument(SFormValue aFormValue) {
        // Checks only the direct values of the form; a single SPdfDocumentValue is enough to
        // return true.
        for (SValue value : aFormValue.getValues()) {
            if (value instanceof SPdfDocumentValue) {
                return true;
            }
        }
        return false;
    }

    private static FormSubmitTask createTask(Config config, UniversalForm form,
                                             FormAction action, SFormValue aFormValue,
                                             FormSubmitTaskRecord.UserChosenReportType userChosenReportType, SubmitInfoRecord record,
                                             String requestId) {
        FormSubmitTask task = null;
        // Branches are tested top to bottom, so an action of type email or submit gets its own
        // task even if isDataSourceAction would also be true; datasource actions then choose
        // between command mode and the plain datasource task.
        if ("submitLogin".equals(action.getActionType())) {
            task = new SendToLoginTask(action, aFormValue, form, record);
        } else if ("submitSignUp".equals(action.getActionType())) {
            task = new SendToSignupTask(action, aFormValue, form, record);
        } else if (action.getActionType().equals("email")) {
            task = new SendToEmailTask(form, action, aFormValue, userChosenReportType, record, requestId);
        } else if (action.getActionType().equals("submit")) {
            task = new SubmitFormTask(form, action, aFormValue, userChosenReportType, record, requestId);
        } else if (action.isDataSourceAction()) {
            task = action.isUseCommandMode() ?
                    new CustomDataSourceCommandTask(config, action, aFormValue)
                    : new SendToDatasourceTask(config, action, aFormValue);
        } else if (action.getActionType().equals("serverRequest")) {
            task = new SendToServerTask(action, aFormValue, form);
        } else if (action.getActionType().equals("submitPayment")) {
            task = new SendToPaymentTask(config, action, aFormValue);
        } else if (action.getActionType().equals("submitAddCard")) {
            task = new AddStripeCardTask(config, action, aFormValue);
        } else if (action.getActionType().equals("submitEditCard")) {
            task = new EditCardInStripeTask(config, action, aFormValue);
        } else if ("submitPdfForm".equals(action.getActionType())) {
            task = new SubmitPdfFormTask(action, aFormValue);
        }
        // A type matched by none of the branches fails the whole task list with a RuntimeException
        // instead of being skipped.
        if (task == null) {
            throw new RuntimeException("Unsupported action type: " + action.getActionType());
        }
        return task;
    }

    /**
     * Orders actions in three ranks: submitLogin and submitSignUp first, submitByDatasource next,
     * all other types last, and any two actions of the same rank compare as 0. For a sign-up
     * against submitByDatasource, isAnyAuthAction is true, so the sign-up comes first.
     */
    private static class ActionComparator implements Comparator<FormAction> {

        @Override
        public int compare(FormAction o1, FormAction o2) {
            boolean isAuthAction1 = "submitLogin".equals(o1.getActionType()) || "submitSignUp".equals(o1.getActionType());
            boolean isAuthAction2 = "submitLogin".equals(o2.getActionType()) || "submitSignUp".equals(o2.getActionType());
            boolean isPrivateCommandAction1 = "submitByDatasource".equals(o1.getActionType());
            boolean isPrivateCommandAction2 = "submitByDatasource".equals(o2.getActionType());
            boolean isAnyAuthAction = isAuthAction1 || isAuthAction2;
            if (isAnyAuthAction) {
                if (isAuthAction1 == isAuthAction2) {
                    return 0;
                } else {
                    return isAuthAction1 ? -1 : 1;
                }
            } else {
                if (isPrivateCommandAction1 == isPrivateCommandAction2) {
                    return 0;
                } else {
                    return isPrivateCommandAction1 ? -1: 1;
                }
            }
        }
    }

    /**
     * True as soon as one action is not a datasource action, or is a datasource action whose
     * DataSource exists and is remote. Datasource actions with an unknown id or a local source are
     * skipped, so an empty list or a list of only such actions gives false.
     */
    private static boolean needToUploadFiles(Config config, List<FormAction> actions) {
        boolean localOnly = true;
        for (FormAction action : actions) {
            if (action.isDataSourceAction()) {
                DataSource dataSourceById = config.getDataSourceById(action.getDataSourceId());
                if (dataSourceById == null || !dataSourceById.isRemote()) {
                    continue;
                }
            }
            // any non-datasource action or a remote datasource needs the files uploaded
            localOnly = false;
            break;
        }
        return !localOnly;
    }
}
