package com.solrafen.snappii.submit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$ChangeUnfinishedSubmissions;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.asynctask.ReportDownloader;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.FormSubmitTaskHelper;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ReportActionResult;
import com.solrafen.snappii.submit.tasks.FormSubmitTask;
import com.solrafen.snappii.submit.tasks.SubmitTasksFactory;
import com.solrafen.snappii.ui.activities.FormSubmitResultsHandler;
import com.solrafen.snappii.ui.validation.FormValidator;
import com.solrafen.snappii.ui.validation.ValidationResult;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Submits a form: runs the preparation tasks and the tasks of the form's actions (SubmitTasksFactory)
 * on a worker thread, then shows the results (FormSubmitResultsHandler). What could not be sent
 * (offline, or the server unreachable) stays as an unfinished FormSubmitTaskRecord that
 * submitUnfinished() sends later (OfflineSubmitService).
 */
public class Submitter {

    private static final Object LOCK = new Object();
    private static final long QUEUE_BATCH = 25L;

    public interface SubmissionListener {
        void onSubmissionStarted();

        void onSubmissionFinished();

        void onSubmissionError(Throwable e);
    }

    private final Context context;
    private final UniversalForm universalForm;
    private final SFormValue formValue;
    private final List<FormAction> actions;
    private final FormSubmitTaskRecord.UserChosenReportType reportType;
    private final boolean internetSubmit;
    private final Map<File, String> reportFiles = new LinkedHashMap<>();
    private SubmissionListener submissionListener;

    public Submitter(Context context, UniversalForm universalForm, SFormValue formValue, List actions,
                     FormSubmitTaskRecord.UserChosenReportType reportType, boolean internetSubmit) {
        this.context = context;
        this.universalForm = universalForm;
        this.formValue = formValue;
        this.actions = new ArrayList<>(actions);
        this.reportType = reportType;
        this.internetSubmit = internetSubmit;
    }

    public void setSubmissionListener(SubmissionListener submissionListener) {
        this.submissionListener = submissionListener;
    }

    public void submit() {
        if (submissionListener != null) {
            submissionListener.onSubmissionStarted();
        }
        final FormSubmitTaskRecord record = createRecord(universalForm, formValue, actions, reportType);
        final Context appContext = context.getApplicationContext();
        final boolean shareReports = shouldShareReports(universalForm, formValue);
        Single.fromCallable(() -> {
                    List<ActionResult> results = runRecord(appContext, universalForm, record, internetSubmit);
                    Map<File, String> reports = downloadReports(universalForm, results);
                    if (shareReports) {
                        reportFiles.putAll(reports);
                    }
                    return results;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResults, this::onError);
    }

    public void destroy() {
        submissionListener = null;
    }

    private static FormSubmitTaskRecord createRecord(UniversalForm form, SFormValue value, List<FormAction> actions,
                                                     FormSubmitTaskRecord.UserChosenReportType reportType) {
        FormSubmitTaskRecord record = new FormSubmitTaskRecord();
        record.setFormValue(value.clone(value.getControlId()));
        record.getActions().getList().addAll(actions);
        record.setSubmitInfo(createSubmitInfo());
        record.setUserChosenReportType(reportType);
        record.setUniversalFormControl(form.getControlId());
        record.setUniversalFormControlType(FormSubmitTaskRecord.UniversalFormControlType.getControlType(form));
        record.setFormRequestId(UUID.randomUUID().toString());
        return record;
    }

    private static SubmitInfoRecord createSubmitInfo() {
        Config config = SnappiiApplication.getConfig();
        SnappiiApplication application = SnappiiApplication.getInstance();
        SubmitInfoRecord info = new SubmitInfoRecord();
        info.setProcessorUrl(application.getProcessorUrl());
        info.setAppDbId(config.getAppDbId());
        info.setAppId(config.getAppId());
        info.setUserId(application.getUserInfo().getID());
        info.setSubscriber(PurchaseHelper.isSubscriptionPurchased());
        info.setAppVersion(NumberUtils.toLong(config.getAppVersion()));
        info.setAppState(config.getAppState());
        info.setBranch(getBranch());
        return info;
    }

    private static int getBranch() {
        SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        return module == null || module.getAppLoadRequest() == null ? 0 : module.getAppLoadRequest().getBranch();
    }

    /**
     * Runs what is left of a submission. Offline, only the tasks that can run offline run; the
     * others, and those the server could not be reached for, stay in the record, which is kept in
     * the queue until nothing is left.
     */
    static List<ActionResult> runRecord(Context context, UniversalForm form, FormSubmitTaskRecord record, boolean online) {
        List<ActionResult> results = new ArrayList<>();
        SFormValue value = record.getFormValue();
        List<FormAction> recordActions = record.getActions().getList();
        List<FormAction> remaining = new ArrayList<>();
        boolean prepared = record.isSuccessfullyPrepared();
        if (!prepared) {
            prepared = true;
            for (FormSubmitTask task : SubmitTasksFactory.createPrepareTasks(value, recordActions, record.getSubmitInfo(), online)) {
                task.run();
                if (!task.isSuccessfullyFinished()) {
                    prepared = false;
                    if (task.getActionResult() != null) {
                        results.add(task.getActionResult());
                    }
                }
            }
            record.setSuccessfullyPrepared(prepared && online);
        }
        if (!prepared) {
            remaining.addAll(recordActions);
        } else {
            SubmitFormData data = new SubmitFormData(form, value, new ArrayList<>(recordActions), record.getSubmitInfo(),
                    record.getUserChosenReportType(), record.getFormRequestId());
            for (FormSubmitTask task : SubmitTasksFactory.createSubmitTasks(data)) {
                if (!online && !task.canRunOffline()) {
                    remaining.add(task.getAction());
                    continue;
                }
                try {
                    task.run();
                } catch (Exception e) {
                    Timber.e(e, "on submit task %s", task.getAction().getActionType());
                    ActionResult failed = new ActionResult();
                    failed.setActionType(task.getAction().getActionType());
                    failed.setResult(e.getMessage());
                    results.add(failed);
                    continue;
                }
                ActionResult result = task.getActionResult();
                if (result != null) {
                    results.add(result);
                }
                if (result instanceof NetworkErrorActionResult) {
                    remaining.add(task.getAction());
                }
            }
        }
        recordActions.clear();
        recordActions.addAll(remaining);
        record.setFinished(remaining.isEmpty());
        storeRecord(context, record);
        return results;
    }

    private static void storeRecord(Context context, FormSubmitTaskRecord record) {
        if (record.isFinished() && record.getId() == null) {
            return;
        }
        FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
        try {
            if (record.isFinished()) {
                helper.delete(record);
            } else {
                helper.save(record);
            }
        } catch (SQLException e) {
            Timber.e(e, "on keeping the submission");
        } finally {
            helper.close();
        }
        EventBus.getDefault().post(new BusMessages$ChangeUnfinishedSubmissions());
    }

    /**
     * Sends the queued submissions of the loaded app, oldest first; stops at the first that still
     * can't reach the server. Blocking: call it off the main thread.
     *
     * @return the number of submissions sent completely
     */
    public static int submitUnfinished(Context context) {
        Config config = SnappiiApplication.getConfig();
        if (config == null || !Utils.isConnected()) {
            return 0;
        }
        synchronized (LOCK) {
            List<FormSubmitTaskRecord> records;
            FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
            try {
                records = helper.getUnfinishedBatch(config.getAppDbId(), getBranch(), QUEUE_BATCH);
            } catch (SQLException e) {
                Timber.e(e, "on reading the submission queue");
                return 0;
            } finally {
                helper.close();
            }
            int sent = 0;
            for (FormSubmitTaskRecord record : records) {
                UniversalForm form = findForm(config, record);
                if (form == null) {
                    Timber.w("The form %s of a queued submission is gone", record.getUniversalFormControl());
                    record.getActions().getList().clear();
                    record.setFinished(true);
                    storeRecord(context, record);
                    continue;
                }
                handleInBackground(form, runRecord(context, form, record, true));
                if (!record.isFinished()) {
                    break;
                }
                sent++;
            }
            return sent;
        }
    }

    private static UniversalForm findForm(Config config, FormSubmitTaskRecord record) {
        Control control = config.getControlById(record.getUniversalFormControl());
        if (control != null && !(control instanceof UniversalForm) && control.isControlContainer()) {
            control = control.getWrappedControl();
        }
        FormSubmitTaskRecord.UniversalFormControlType type = record.getUniversalFormControlType();
        if (!(control instanceof UniversalForm)
                || (type != null && !FormSubmitTaskRecord.UniversalFormControlType.getClazz(type).isInstance(control))) {
            return null;
        }
        return (UniversalForm) control;
    }

    /**
     * Submits the config's auto-update form (an invisible form) with its inputs' default values.
     * Blocking: call it off the main thread.
     */
    public static void submitInvisibleForm(Context context, String formControlId) {
        Config config = SnappiiApplication.getConfig();
        Control control = config == null ? null : config.getControlById(formControlId);
        if (control != null && !(control instanceof UniversalForm) && control.isControlContainer()) {
            control = control.getWrappedControl();
        }
        if (!(control instanceof UniversalForm)) {
            return;
        }
        UniversalForm form = (UniversalForm) control;
        SFormValue value = new SFormValue(form.getControlId());
        List<FormInput> inputs = new ArrayList<>();
        if (form.getPages() != null) {
            for (SnappiiPage page : form.getPages()) {
                for (Control pageControl : page.getControls()) {
                    if (pageControl instanceof FormInput) {
                        inputs.add((FormInput) pageControl);
                        SValue inputValue = SValueFactory.createControlValue(pageControl, (DatasourceItem) null);
                        if (inputValue != null) {
                            value.addControlValue(inputValue);
                        }
                    }
                }
            }
        }
        ValidationResult validation = new FormValidator().validateForm(inputs, value);
        if (validation.getStatus() != 0) {
            Timber.w("The auto-update form %s is not valid: %s", formControlId, validation.getMessage());
            return;
        }
        FormSubmitTaskRecord record = createRecord(form, value, SubmitUtils.getFormAction(form),
                FormSubmitTaskRecord.UserChosenReportType.DEFAULT);
        handleInBackground(form, runRecord(context, form, record, Utils.isConnected()));
    }

    /**
     * The results of a submission sent without the user: reports are kept, and a disabled user or
     * app is logged out or reloaded.
     */
    private static void handleInBackground(UniversalForm form, List<ActionResult> results) {
        downloadReports(form, results);
        Object message = FormSubmitResultsHandler.getEventBusMessage(results);
        if (message != null) {
            EventBus.getDefault().postSticky(message);
        }
    }

    /**
     * Downloads the complete reports the server made of the submission; ReportSaver lists them in
     * the local "Reports" data source (-1).
     *
     * @return the downloaded files with their MIME types
     */
    private static Map<File, String> downloadReports(UniversalForm form, List<ActionResult> results) {
        Map<File, String> files = new LinkedHashMap<>();
        for (ActionResult result : results) {
            if (!(result instanceof ReportActionResult) || !result.isSuccess()) {
                continue;
            }
            for (SharedReport report : ((ReportActionResult) result).getSharedReports()) {
                if (report.isComplete) {
                    File file = new ReportDownloader(report, true, form.getTitle(), SnappiiApplication.getConfig().getAppDbId()).load();
                    if (file != null && file.exists()) {
                        files.put(file, report.type != null ? report.type.getValue() : "*/*");
                    }
                }
            }
        }
        return files;
    }

    /**
     * The form shares its reports always, or when the user said so in its yes/no input.
     */
    private static boolean shouldShareReports(UniversalForm form, SFormValue value) {
        if (!form.isEnableFormReportSharing()) {
            return false;
        }
        if (form.getFormReportSharingMode() == UniversalForm.FormReportSharingMode.ALWAYS) {
            return true;
        }
        if (form.getFormReportSharingMode() == UniversalForm.FormReportSharingMode.BY_INPUT_CHOICE
                && StringUtils.isNotBlank(form.getBooleanInputForChoiceId())) {
            Control input = form.getControlByControlId(form.getBooleanInputForChoiceId());
            SValue choice = value.getValueByControlId(form.getBooleanInputForChoiceId());
            return input instanceof BooleanInput && choice != null
                    && ((BooleanInput) input).getYesValue().equals(choice.getTextValue());
        }
        return false;
    }

    private void shareReports() {
        ArrayList<Uri> uris = new ArrayList<>(reportFiles.size());
        for (File file : reportFiles.keySet()) {
            uris.add(FileUtils.convertUriForFileProvider(context, file));
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(reportFiles.values().iterator().next());
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String title = StringUtils.defaultIfBlank(universalForm.getReportDialogText(), Utils.getLocalString("shareReport", "Share report"));
        try {
            context.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
        }
    }

    private void onResults(List<ActionResult> results) {
        if (!reportFiles.isEmpty()) {
            shareReports();
        }
        FormSubmitResultsHandler handler = new FormSubmitResultsHandler(context, universalForm.isShowMessages(),
                universalForm.getSuccessfulSubmitMessage(), internetSubmit);
        handler.setHandleListener(new FormSubmitResultsHandler.HandleListener() {
            @Override
            public void onHandled() {
                if (submissionListener != null) {
                    submissionListener.onSubmissionFinished();
                }
            }

            @Override
            public void onError(Exception error) {
                if (submissionListener != null) {
                    submissionListener.onSubmissionError(error);
                }
            }
        });
        handler.handle(results);
    }

    private void onError(Throwable e) {
        Timber.e(e, "on submit");
        if (submissionListener != null) {
            submissionListener.onSubmissionError(e);
        }
    }
}
