package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.Map;

import timber.log.Timber;

/**
 * Shows a value read from a data source: the field of the first row that the control's filter and sort select, or
 * the aggregate over the selected rows. It reads it when the form's formulas hand it its value (its filter's inputs
 * changed) and when a calculate button refreshes it, and hands the result on to the form.
 */
public class DSCalculatedFieldView extends SCalculatedFieldView implements Refreshable {
    private DSCalculatedField control;
    private SFormValue parentValue;
    private SViewListener listener = SViewListener.DUMMY;

    public DSCalculatedFieldView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    public static SView createView(Context context, DSCalculatedField control) {
        DSCalculatedFieldView view = new DSCalculatedFieldView(context, control.getInputThemeName());
        view.control = control;
        return init(view, control);
    }

    @Override
    public void setValue(SValue value) {
        if (value != null && value.getParentValue() != null) {
            parentValue = value.getParentValue();
        }
        super.setValue(value);
        load();
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
        load();
    }

    private void load() {
        if (control == null || !control.isFilterReady(null)) {
            return;
        }
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(control.getDataSourceId());
        control.getServerFilter().assignToQuery(null, query);
        query.setSortOptions(control.getSortOptions());
        query.setAggregateFunction(control.getAggregateFunction());
        query.setStart(0);
        query.setPageSize(1);
        DataSourceManager.getInstance().select(query, new AsyncHandler<DataSourceSelectResult>() {
            @Override
            public void onSuccess(DataSourceSelectResult result) {
                if (!result.isSuccess() || result.getItems().isEmpty() || control == null) {
                    return;
                }
                Map<String, String> row = result.getItems().get(0).getRawValues();
                String text = row.containsKey("result") ? row.get("result") : row.get(control.getDsFieldId());
                SValue value = SValueFactory.getDSFieldNewValue(control);
                value.setControlId(getControlId());
                value.setTextValue(text);
                value.setEmpty(text == null || text.isEmpty());
                value.setParentValue(parentValue);
                DSCalculatedFieldView.super.setValue(value);
                if (listener != null && listener.wantReceive() && isAttachedToWindow()) { // not once its form is gone
                    listener.onValueChanged(value);
                }
            }

            @Override
            public void onError(Exception e) {
                Timber.e(e, "data source calculated field");
            }
        });
    }
}
