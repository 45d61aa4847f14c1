package com.solrafen.snappii.values;

/**
 * The button that opens a table selection (data-mapping mode): it keeps the rows last selected.
 */
public class STableSelectionButtonValue extends SImageValue {
    private static final long serialVersionUID = 1L;

    private STableSelectionValue tableSelectionValue;

    public STableSelectionButtonValue(STableSelectionValue tableSelectionValue) {
        this.tableSelectionValue = tableSelectionValue;
    }

    @Override
    public STableSelectionButtonValue clone(String controlId) {
        STableSelectionButtonValue value = (STableSelectionButtonValue) super.clone(controlId);
        if (tableSelectionValue != null) {
            value.tableSelectionValue = tableSelectionValue.clone(tableSelectionValue.getControlId());
        }
        return value;
    }

    public STableSelectionValue getTableSelectionValue() {
        return tableSelectionValue;
    }

    public void setTableSelectionValue(STableSelectionValue tableSelectionValue) {
        this.tableSelectionValue = tableSelectionValue;
    }
}
