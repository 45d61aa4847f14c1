package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.ServerSearchConditions;

import timber.log.Timber;

/**
 * The data-source row that an update form edits when it opens on its own (a form whose data-source action updates
 * rows and fills the form from the data source): the first row that the action's filter selects. Forms opened from
 * a list (type 1 and 2) fill from the row they were given. Runs off the main thread.
 */
public class FormDatasourceItemAutoFiller {
    private final int type;
    private String key;

    public FormDatasourceItemAutoFiller(int type) {
        this.type = type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The row to fill the form from: the selected one, else the row the form has (may be null). */
    public DatasourceItem getAutoFillDatasourceItem(Control control, DatasourceItem current, int mode) {
        Control form = control != null && control.isControlContainer() ? control.getWrappedControl() : control;
        if (type != 0 || mode != 2 || !(form instanceof UniversalForm)) {
            return current;
        }
        UniversalForm universalForm = (UniversalForm) form;
        FormAction action = universalForm.getDataSourceAction();
        if (action == null || action.getFillFormFrom() != DataSourceEnums.FillFormFrom.DATA_SOURCE) {
            return current;
        }
        ServerSearchConditions filter = universalForm.getUpdateActionServerFilter();
        if (filter != null && !filter.isFilterReady(key)) {
            return current;
        }
        try {
            SelectDataQuery query = new SelectDataQuery();
            query.setDataSourceId(action.getDataSourceId());
            if (filter != null) {
                filter.assignToQuery(key, query);
            }
            query.setSortOptions(universalForm.getServerSortOptions());
            query.setStart(0);
            query.setPageSize(1);
            DataSourceSelectResult result = DataSourceManager.getInstance().selectSync(query);
            return result.isSuccess() && !result.getItems().isEmpty() ? result.getItems().get(0) : null;
        } catch (Exception e) {
            Timber.e(e, "form data source item auto fill");
            return null;
        }
    }
}
