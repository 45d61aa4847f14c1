package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.os.Bundle;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.values.SFormValue;

/**
 * Adds a row to a table input: opens the row's form; the filled row comes back to the table.
 */
public class TableInputAddClick implements Executor {

    private final STableInputView view;
    private final TableInput tableInput;
    private final SFormValue formValue;

    public TableInputAddClick(Context context, STableInputView view, TableInput tableInput, SFormValue formValue) {
        this.view = view;
        this.tableInput = tableInput;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        DatasourceItem item = DatasourceItem.createEmpty();
        item.setDataSourceId(tableInput.getDataSourceId());
        SFormValue row = new SFormValue(tableInput.getControlId());
        row.setDatasourceItem(item);
        row.setParentValue(formValue);
        Bundle bundle = new Bundle();
        bundle.putString("table_id", view.getControlId());
        bundle.putInt("position", -1);
        bundle.putString("parentControlId", view.getControlId());
        SnappiiApplication.getFormManager().pushFormForResult(row, NavigationAction.ENTER_TABLE_ADD_FORM, bundle);
    }
}
