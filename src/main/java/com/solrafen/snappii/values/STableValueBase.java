package com.solrafen.snappii.values;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a table (each an SFormValue), each with the hash code of the table-selection item it came
 * from (null for rows entered by hand). Empty when emptied or without rows.
 */
public abstract class STableValueBase extends SValue {
    private static final long serialVersionUID = 1L;

    protected List<STableInputValue.TableRow> tableRows = new ArrayList<>();

    protected STableValueBase(String controlId) {
        super(controlId);
    }

    public void add(SFormValue row) {
        add(row, null);
    }

    protected void add(SFormValue row, Integer hashCode) {
        tableRows.add(new STableInputValue.TableRow(row, hashCode));
        setEmpty(false);
    }

    public void clear() {
        tableRows.clear();
    }

    @Override
    public STableValueBase clone(String controlId) {
        STableValueBase value = (STableValueBase) super.clone(controlId);
        value.tableRows = new ArrayList<>();
        for (STableInputValue.TableRow row : tableRows) {
            SFormValue form = row.getRow();
            value.tableRows.add(new STableInputValue.TableRow(form.clone(form.getControlId()), row.getHashCode()));
        }
        return value;
    }

    public List<SFormValue> getRows() {
        List<SFormValue> rows = new ArrayList<>();
        for (STableInputValue.TableRow row : tableRows) {
            rows.add(row.getRow());
        }
        return rows;
    }

    protected List<Integer> getHashCodes() {
        List<Integer> hashes = new ArrayList<>();
        for (STableInputValue.TableRow row : tableRows) {
            hashes.add(row.getHashCode());
        }
        return hashes;
    }

    /**
     * @return the number of rows
     */
    @Override
    public String getTextValue() {
        return String.valueOf(tableRows.size());
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() || tableRows.isEmpty();
    }

    public void remove(int position) {
        if (position >= 0 && position < tableRows.size()) {
            tableRows.remove(position);
        }
    }

    public void set(int position, SFormValue row) {
        STableInputValue.TableRow old = tableRows.get(position);
        tableRows.set(position, new STableInputValue.TableRow(row, old.getHashCode()));
        setEmpty(false);
    }
}
