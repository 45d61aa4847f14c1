package com.solrafen.snappii.values;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a table input (multiline entry). Rows copied in by a table selection keep the
 * selected item's hash code, so a new selection replaces them and leaves hand-entered rows.
 */
public class STableInputValue extends STableValueBase {
    private static final long serialVersionUID = 1L;

    public STableInputValue(String controlId) {
        super(controlId);
    }

    public void addRowFromTableSelection(SFormValue row, Integer hashCode) {
        add(row, hashCode);
    }

    public void clearRowsFromTableSelection() {
        Iterator<TableRow> it = tableRows.iterator();
        while (it.hasNext()) {
            if (it.next().getHashCode() != null) {
                it.remove();
            }
        }
    }

    @Override
    public STableInputValue clone(String controlId) {
        return (STableInputValue) super.clone(controlId);
    }

    public List<Integer> getTableSelectionHashCodes() {
        return getHashCodes();
    }

    /**
     * @return the rows themselves: removing one removes it from the value
     */
    public List<TableRow> getTableRow() {
        return tableRows;
    }

    public static class TableRow implements Serializable {
        private static final long serialVersionUID = 1L;

        private final SFormValue row;
        private final Integer hashCode;

        public TableRow(SFormValue row, Integer hashCode) {
            this.row = row;
            this.hashCode = hashCode;
        }

        public Integer getHashCode() {
            return hashCode;
        }

        public SFormValue getRow() {
            return row;
        }
    }
}
