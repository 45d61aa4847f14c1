package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.config.controls.AutoFillSettings;
import com.solrafen.snappii.config.controls.ContainerControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Fills a form's inputs from a data source when it opens (the form's auto-fill settings): the first row that the
 * filter and sort select, or the aggregate over the selected rows, gives the inputs' values, through the field
 * mapping or by the inputs' own fields. Runs off the main thread.
 */
public class FormFieldsAutoFiller {
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public List<SValue> getAutoFillValues(Control control) {
        List<SValue> result = new ArrayList<>();
        Control form = control != null && control.isControlContainer() ? control.getWrappedControl() : control;
        if (!(form instanceof UniversalForm)) {
            return result;
        }
        AutoFillSettings settings = ((UniversalForm) form).getAutoFillSettings();
        if (settings == null || settings.getDataSourceId() == 0 || !settings.getFilterOptions().isFilterReady(key)) {
            return result;
        }
        DatasourceItem item;
        try {
            SelectDataQuery query = new SelectDataQuery();
            query.setDataSourceId(settings.getDataSourceId());
            settings.getFilterOptions().assignToQuery(key, query);
            query.setSortOptions(settings.getSortOptions().serverSortOptions);
            query.setAggregateFunction(settings.getAggregateFunction());
            query.setStart(0);
            query.setPageSize(1);
            DataSourceSelectResult selectResult = DataSourceManager.getInstance().selectSync(query);
            if (!selectResult.isSuccess() || selectResult.getItems().isEmpty()) {
                return result;
            }
            item = selectResult.getItems().get(0);
        } catch (Exception e) {
            Timber.e(e, "form auto fill");
            return result;
        }
        if (settings.isUseFieldsMapping()) {
            result.addAll(DataSourceUtils.getSValues(settings.getDataSourceId(), settings.getFieldsMapping(), item.getValues()));
            return result;
        }
        for (FormInput input : getFormInputs(form.getPages())) {
            if (input.isEnableAutoFill()) {
                SValue value = SValueFactory.createControlValue(input, item);
                if (value != null) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    private static List<FormInput> getFormInputs(List<SnappiiPage> pages) {
        List<FormInput> inputs = new ArrayList<>();
        if (pages == null) {
            return inputs;
        }
        for (SnappiiPage page : pages) {
            for (Control control : page.getControls()) {
                if (control instanceof ContainerControl) {
                    inputs.addAll(getFormInputs(control.getPages()));
                } else if (control instanceof FormInput) {
                    inputs.add((FormInput) control);
                }
            }
        }
        return inputs;
    }
}
