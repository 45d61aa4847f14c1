/*
 * Opens a table-selection screen for a control: it builds a new form value for that control,
 * copies in the rows already chosen in the current form, and pushes it through the form manager
 * for a result. Chosen rows come either from a selection-button value (data-mapping mode) or from
 * a table input, and in both cases a list of hash codes is matched by position against the table's
 * rows. Any exception on the way is logged and nothing is pushed.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.os.Bundle;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.STableSelectionButtonValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.STableValueBase;
import com.solrafen.snappii.values.SValue;

import java.util.List;

import timber.log.Timber;

public class TableSelectionClick implements Executor {
    private Control control;
    private SFormValue formValue;

    public TableSelectionClick(Control control, SFormValue formValue) {
        this.control = control;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        SFormValue selectionValue = new SFormValue(control.getControlId());
        if (formValue == null) {
            return;
        }
        DatasourceItem datasourceItem = formValue.getDatasourceItem();
        // The selection form gets a parent wrapper of the current form's item when that item is
        // valid, otherwise an empty item.
        datasourceItem = DatasourceItem.isItemValid(datasourceItem) ? datasourceItem.createParentWrapper() : DatasourceItem.createEmpty();
        selectionValue.setDatasourceItem(datasourceItem);
        try {
            if (TableSelectionControl.isTableSelectionControl(control)) {
                TableSelectionControl tableSelectionControl = TableSelectionControl.getTableSelectionControl(control);
                STableValueBase selectedTable;
                List<Integer> selectedHashCodes;
                List<SFormValue> selectedRows;
                if (tableSelectionControl.getSelectionMode() == TableSelectionControl.SelectionMode.DATA_MAPPING) {
                    // In data-mapping mode the value is looked up under the wrapped control's id
                    // when one is wrapped, else under this control's own id. Any value type other
                    // than a selection-button value leaves the table null.
                    Control parentControl = control.getWrappedControl() == null ? control : control.getWrappedControl();
                    String controlId = parentControl.getControlId();
                    SValue value = formValue.getValueByControlId(controlId, true);
                    if (value instanceof STableSelectionButtonValue) {
                        STableSelectionValue tableSelectionValue = ((STableSelectionButtonValue) value).getTableSelectionValue();
                        selectedTable = tableSelectionValue;
                        selectedHashCodes = tableSelectionValue.getItemsHashCodes();
                        selectedRows = selectedTable.getRows();
                    } else {
                        selectedTable = null;
                        selectedHashCodes = null;
                        selectedRows = null;
                    }
                } else {
                    // The cast throws if the id maps to another value type; the catch below logs
                    // it and no form is pushed.
                    STableInputValue tableInputValue = (STableInputValue) formValue.getValueByControlId(tableSelectionControl.getTableInputId(), true);
                    selectedTable = tableInputValue;
                    selectedHashCodes = tableInputValue.getTableSelectionHashCodes();
                    selectedRows = selectedTable.getRows();
                }
                if (selectedTable != null) {
                    STableSelectionValue current = new STableSelectionValue(tableSelectionControl.getControlId());
                    current.setFields(tableSelectionControl.getFields());
                    // Marked as having a condition only when the control type is INVISIBLE.
                    current.setHasCondition(ControlType.INVISIBLE.equals(tableSelectionControl.getControlType()));
                    // Position i in the hash-code list belongs to row i, and a null code means
                    // that row is not selected. For codes [a, null, c], rows 0 and 2 are added
                    // with codes a and c. A row list shorter than the code list throws and ends in
                    // the catch.
                    for (int i = 0; i < selectedHashCodes.size(); ++i) {
                        if (selectedHashCodes.get(i) != null) {
                            SFormValue current2 = selectedRows.get(i);
                            // Each copied row is re-parented to the calling form.
                            current2.setParentValue(formValue);
                            current.add(current2, selectedHashCodes.get(i));
                        }
                    }
                    selectionValue.addControlValue(current);
                }
                // Also reached when no table was found, in which case the pushed form has no
                // selection value. The extra carries the id of the control that opened the screen.
                Bundle enterParams = new Bundle();
                enterParams.putString("parentControlId", control.getControlId());
                SnappiiApplication.getFormManager().pushFormForResult(selectionValue, NavigationAction.ENTER_TABLE_SELECTION, enterParams);
            }
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }
}
