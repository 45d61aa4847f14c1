package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;
import java.util.Map;

import timber.log.Timber;

/**
 * The "submitByDatasource" actions: the form's values become a row of the action's data source,
 * added or, for an update action on a form opened from a row, written over that row.
 */
class SendToDatasourceTask extends FormSubmitTask {

    private final Config config;

    public SendToDatasourceTask(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    /**
     * A local data source, or any in offline mode (the data source manager keeps the write), can
     * take the row without the network.
     */
    @Override
    public boolean canRunOffline() {
        DataSource dataSource = config.getDataSourceById(getAction().getDataSourceId());
        return dataSource == null || !dataSource.isRemote() || DataPreloadManager.getInstance().isOffline();
    }

    @Override
    public void run() {
        ActionResult result = sendToDatasource();
        result.setActionType(getAction().getActionType());
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }

    private ActionResult sendToDatasource() {
        int dataSourceId = getAction().getDataSourceId();
        SFormValue formValue = getFormValue();
        ActionResult result = new ActionResult();
        try {
            Map<String, String> values = getValues(dataSourceId);
            DatasourceItem item = formValue.getDatasourceItem();
            DataSourceOperationResult operationResult;
            if (getAction().getSubmissionType() == DataSourceEnums.SubmissionType.UPDATE && DatasourceItem.isItemValid(item)
                    && item.getDataSourceId() == dataSourceId) {
                operationResult = DataSourceManager.getInstance().update(dataSourceId, item.getPrimaryKey(), values);
            } else {
                addParentLink(dataSourceId, item, values);
                operationResult = DataSourceManager.getInstance().add(dataSourceId, values);
            }
            result.setSuccess(operationResult.isSuccess());
            if (!operationResult.isSuccess()) {
                result.setResult(operationResult.toString());
            }
        } catch (IOException e) {
            Timber.e(e, "sendToDatasource");
            if (e.getCause() instanceof NetworkException) {
                return NetworkErrorActionResult.from((NetworkException) e.getCause());
            } else if (e.getCause() instanceof SnappiiApiException) {
                return new ServerApiErrorActionResult((SnappiiApiException) e.getCause());
            }
            result.setSuccess(false);
            result.setResult(e.getMessage());
        }
        return result;
    }

    private Map<String, String> getValues(int dataSourceId) {
        SFormValue formValue = getFormValue();
        Control form = config.getControlById(formValue.getControlId());
        if (PdfFormControl.isPdfFormControl(form)) {
            for (SValue value : formValue.getValues()) {
                if (value instanceof SPdfFormValue) {
                    Map<String, String> values = DataSourceUtils.getDatasourceValuesFromPdfForm(config,
                            PdfFormControl.getPdfControl(form), (SPdfFormValue) value);
                    values.put("snappii_userid", String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID()));
                    return values;
                }
            }
        }
        return DataSourceUtils.getDatasourceValuesWithUserId(config, dataSourceId, formValue.getValues());
    }

    /**
     * A row added from a parent row's form (a child item) gets the parent's key in its link field.
     */
    private void addParentLink(int dataSourceId, DatasourceItem item, Map<String, String> values) {
        DatasourceItem parent = item == null ? null : item.getParentItem();
        DataSource dataSource = config.getDataSourceById(dataSourceId);
        if (!DatasourceItem.isItemValid(parent) || dataSource == null || dataSource.getRelationships() == null) {
            return;
        }
        for (Relationship relationship : dataSource.getRelationships()) {
            if (relationship.getChildDataSourceId() == dataSourceId
                    && relationship.getParentDataSourceId() == parent.getDataSourceId()) {
                String parentField = relationship.getParentIdField();
                String key = parentField == null || DataField.SNAPPII_PRIMARY_KEY_FILED_ID.equals(parentField)
                        ? parent.getPrimaryKey() : parent.getRawValues().get(parentField);
                if (key != null && relationship.getChildIdField() != null) {
                    values.put(relationship.getChildIdField(), key);
                }
                return;
            }
        }
    }
}
