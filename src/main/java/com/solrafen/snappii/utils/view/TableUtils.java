package com.solrafen.snappii.utils.view;

import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.tasks.FormulasHandler;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;

import java.util.List;

public class TableUtils {

    /**
     * Computes the formulas of the table's columns in every row (calculated columns, defaults), at
     * once, so that the rows are complete when the call returns.
     */
    public static void fullRecalculateTableRows(STableInputValue value, AbstractTableInput table) {
        if (value == null || table == null) {
            return;
        }
        List<Control> columns = table.getControls();
        if (columns == null || columns.isEmpty()) {
            return;
        }
        FormulasHandler handler = new FormulasHandler(null);
        for (SFormValue row : value.getRows()) {
            ControlValueFormulasManager manager = new ControlValueFormulasManager(columns, row, handler);
            manager.recalculateAll(false, false, null);
        }
    }
}
