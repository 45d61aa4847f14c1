/*
 * Starts or stops location tracking for a tracking button. When tracking is not running, it
 * validates the parent form, checks that location is available, and resolves the DynamoDB table
 * name through the button's data source settings. A background task then evaluates the button's
 * field mappings against the form and writes a new session row to the button's data source. If
 * that succeeds, it starts the tracking service with a session object and may submit the form.
 * When tracking is running, it only sends a stop action to the same service. The context must be
 * an Activity that is also a permission-dispatcher activity.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.config.controls.TrackingDataMapping;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceGeotrackingDynamoDbSettings;
import com.solrafen.snappii.database.DataSourceGeotrackingSettings;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.ResultHandler;
import com.solrafen.snappii.service.geotracking.TrackingService;
import com.solrafen.snappii.service.geotracking.TrackingSession;
import com.solrafen.snappii.ui.validation.ValidationResult;
import com.solrafen.snappii.ui.view.CustomProgressDialog;
import com.solrafen.snappii.ui.view.STrackingButtonViewContract;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import io.reactivex.observers.DisposableSingleObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class TrackingButtonListener implements Executor {
    private View parentView;
    private STrackingButtonViewContract view;
    private Context context;

    private TrackingButton button;

    public TrackingButtonListener(Context context, View parentView, STrackingButtonViewContract view, TrackingButton button) {
        this.context = context;
        this.parentView = parentView;
        this.view = view;
        this.button = button;
    }

    /**
     * Follows two hops of configuration: the button's data source holds geotracking settings that
     * point at a second data source, whose DynamoDB settings hold the table name. A null config,
     * data source or settings object at any hop yields null, which start treats as missing
     * settings.
     */
    private String getDynamoDbTableName(int dataSourceId) {
        String tableName = null;
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return tableName;
        }
        DataSource dynamoDatasource = config.getDataSourceById(dataSourceId);
        if (dynamoDatasource == null) {
            return tableName;
        }
        DataSourceGeotrackingSettings settings = dynamoDatasource.getGeotrackingSettings();
        if (settings == null) {
            return tableName;
        }
        DataSource dataSource = config.getDataSourceById(settings.getDynamoDataSourceId());
        if (dataSource == null) {
            return tableName;
        }
        DataSourceGeotrackingDynamoDbSettings dynamoSettings = dataSource.getGeotrackingDynamoDbSettings();
        if (dynamoSettings == null) {
            return tableName;
        }
        return dynamoSettings.getTableName();
    }

    /**
     * Creates one calculated field per mapping. Its id is the mapped field id, so recalculation
     * reports under that id; its name is a fresh guid and its type comes from the field's type in
     * the button's data source. The config and each mapped field are expected to exist.
     */
    private List getFakeCalculatedFieldsForMapping() {
        List fields = new ArrayList();
        int datasourceId = button.getDatasourceId();
        DataSource datasource = SnappiiApplication.getConfig().getDataSourceById(datasourceId);
        for (TrackingDataMapping dataMapping : (List<TrackingDataMapping>) button.getDataMapping()) {
            String fieldId = dataMapping.getFieldId();
            DataType dataType = DataType.resolveType(datasource.getFieldById(fieldId).getFieldType());
            CalculatedField calculatedField = new CalculatedField(fieldId);
            calculatedField.setTypeCalculatedField(dataType);
            calculatedField.setName(Utils.guid());
            calculatedField.setFormula(dataMapping.getFormula());
            fields.add(calculatedField);
        }
        return fields;
    }

    /**
     * Evaluates the mapping formulas against the current form values and returns a map of field id
     * to text value. Results arrive through the recalculation listener, so only ids that match a
     * mapping and have a non-null value end up in the map. The map stays empty when there are no
     * mappings, the parent is not a FormView, or the form has no controls.
     */
    private HashMap getMappedValues() {
        final HashMap result = new HashMap();
        if (!button.getDataMapping().isEmpty() && parentView instanceof FormView) {
            FormView formView = (FormView) parentView;
            List<Control> controls = formView.getControl().getControls();
            if (controls != null && !controls.isEmpty()) {
                // The extra fields go into a copy, so the form's own control list is left
                // unchanged.
                ArrayList<Control> calculatedControls = new ArrayList(controls);
                calculatedControls.addAll(getFakeCalculatedFieldsForMapping());
                ControlValueFormulasManager formulasManager = new ControlValueFormulasManager(calculatedControls, formView.getValue());
                formulasManager.setValueRecalculatedListener(new ResultHandler.OnValueRecalculatedListener() {
                    @Override
                    public void valueRecalculated(String controlId, SValue value) {
                        for (TrackingDataMapping dataMapping : (List<TrackingDataMapping>) button.getDataMapping()) {
                            if (dataMapping.getFieldId().equals(controlId)) {
                                if (value != null) {
                                    String textValue = value.getTextValue();
                                    result.put(controlId, textValue);
                                }
                            }
                        }
                    }
                });
                formulasManager.recalculateAll();
            }
        }
        return result;
    }

    /**
     * Adds one row to the data source and returns the new session id. Mapped values are copied
     * first and sessionId, startTime and deviceId are put after them, so those three replace
     * mapped keys of the same name. A failed add becomes an IOException.
     */
    private String openNewSession(String utcDateTime, int datasourceId, Map customValues) throws IOException {
        String sessionId = Utils.guid();
        Map values = new HashMap(customValues);
        values.put("sessionId", sessionId);
        values.put("startTime", utcDateTime);
        values.put("deviceId", Utils.getDeviceId());
        AddDataQuery query = new AddDataQuery();
        query.setDataSourceId(datasourceId);
        query.setValues(values);
        if (!DataSourceManager.getInstance().add(query).isSuccess()) {
            throw new IOException("Cannot access remote server");
        }
        return sessionId;
    }

    private void showValidationError(ValidationResult validationResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(Utils.getLocalString(validationResult.getMessage())).setCancelable(false)
                .setPositiveButton(Utils.getLocalString("okButton"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * quiet chooses the feedback: false shows a modal progress dialog, while true disables the
     * button view and later restores its previous enabled state.
     */
    private void start(boolean quiet) {
        final int datasourceId = button.getDatasourceId();
        final String sDatasourceId = String.valueOf(datasourceId);
        final String dynamoTableName = getDynamoDbTableName(datasourceId);
        // Without a table name nothing is sent to the server and the service is not started.
        if (dynamoTableName == null) {
            Toast.makeText(context, "The tracking has no datasource settings", Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured once on the calling thread and used both as the session row's startTime and in
        // the tracking session, so the two match.
        final String startTime = DateTimeUtils.formatLocalDateTimeToUTC(DataType.DATETIME,  Calendar.getInstance().getTime());
        AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {

            private CustomProgressDialog progressDialog;
            private boolean oldViewEnabled = false;
            // Set in doInBackground and read in onPostExecute; AsyncTask makes writes from the
            // background step visible to the UI-thread callback.
            private HashMap mappedValues;

            @Override
            protected String doInBackground(Object... params) {
                int sessionDatasourceId = button.getDatasourceId();
                String sessionId;
                try {
                    mappedValues = getMappedValues();
                    // When the button has mappings, the task waits 3.5 seconds after recalculation
                    // before writing the session row.
                    if (button.getDataMapping().size() > 0) {
                        Thread.sleep(3500);
                    }
                    sessionId = openNewSession(startTime, sessionDatasourceId, mappedValues);
                } catch (Exception e) {
                    Timber.e(e, "on Start geotracking");
                    sessionId = null;
                }
                return sessionId;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!quiet) {
                    progressDialog = CustomProgressDialog.show(((Activity) context), Utils.getLocalString("waitPlease", "Wait please"), true);
                } else {
                    oldViewEnabled = view.isEnabled();
                    view.setEnabled(false);
                }
            }

            @Override
            protected void onPostExecute(String sessionId) {
                if (!quiet) {
                    progressDialog.dismiss();
                } else {
                    view.setEnabled(oldViewEnabled);
                }
                // Tracking starts and the form is submitted only after the session row was
                // written.
                if (sessionId == null) {
                    Toast.makeText(context, "Error while starting geotracking", Toast.LENGTH_SHORT).show();
                } else {
                    startTrackingServices(mappedValues, startTime, sessionId, sDatasourceId, dynamoTableName);
                    submitForm();
                }
            }
        };
        task.execute();
    }

    /**
     * Tracking starts only when the location check emits true. False does nothing, and an error is
     * only logged.
     */
    private void startServices(final boolean quiet) {
        RxPermissionDispatcherActivity activity = (RxPermissionDispatcherActivity) context;
        SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy()
                .checkLocation(activity)
                .subscribe(new DisposableSingleObserver() {
                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "checkLocation: " + e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object o) {
                        Boolean result = (Boolean) o;
                        if (result) {
                            start(quiet);
                        }
                    }
                });
    }

    private void startTrackingServices(HashMap mappedValues,
                                       String startTime,
                                       String sessionId,
                                       String sDatasourceId,
                                       String dynamoTableName) {
        String controlId = button.getControlId();
        // configured in seconds, converted to milliseconds
        long syncTime = button.getSynchTime() * 1000L;
        // For example, a collection time of 30 becomes 30000 ms.
        long collectionTime = button.getCollectionTime() * 1000L;
        boolean showNotification = button.isShowNotification();
        String userId = String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID());
        Intent intent = new Intent(context, TrackingService.class);
        // The service is driven by action strings: START here carries the whole session, while
        // STOP in stopServices carries only the data source id.
        intent.setAction("com.solrafen.snappii.ACTION.START");

        TrackingSession session = new TrackingSession(sessionId,
                controlId,
                collectionTime,
                syncTime,
                dynamoTableName,
                sDatasourceId,
                userId,
                startTime,
                showNotification,
                mappedValues);
        TrackingSession.putExtra(intent, session);
        context.startService(intent);
    }

    /**
     * The session to stop is identified only by the button's data source id, as a string.
     */
    private void stopServices() {
        String sDatasourceId = String.valueOf(button.getDatasourceId());
        Intent intent = new Intent(context, TrackingService.class);
        intent.setAction("com.solrafen.snappii.ACTION.STOP");
        intent.putExtra("DATA_SOURCE_ID", sDatasourceId);
        context.startService(intent);
    }

    private void submitForm() {
        // Submits only when the button is configured to and its parent is a FormView; otherwise
        // the form is left as it is.
        if (!button.isNeedSubmitForm()) {
            return;
        }
        if (parentView instanceof FormView) {
            FormView formView = (FormView) parentView;
            formView.formSubmit();
        }
    }

    private ValidationResult validateForm() {
        if (parentView instanceof FormView) {
            FormView formView = (FormView) parentView;
            return formView.formValidate();
        }
        // Without a FormView parent there is nothing to check, so the result is OK.
        return ValidationResult.OK;
    }

    @Override
    public void execute() {
        // The view's running state chooses the action, so the same tap toggles between starting
        // and stopping.
        if (!view.isRunning()) {
            ValidationResult validationResult = validateForm();
            // Status 0 means the form passed. Any other status shows the result's localized
            // message in a non-cancelable dialog with an OK button, and tracking does not start.
            if (validationResult.getStatus() == 0) {
                startServices(false);
            } else {
                showValidationError(validationResult);
            }
        } else {
            stopServices();
        }
    }


}
