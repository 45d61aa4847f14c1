package com.solrafen.snappii.values;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The rows picked in a table selection, with the hash codes of their items, the data mappings of the
 * selection and, for an invisible selection, the where clause of its condition.
 */
public class STableSelectionValue extends STableValueBase {
    private static final long serialVersionUID = 1L;

    private transient Collection fields = new ArrayList();
    private boolean hasCondition;
    private String whereClouse;

    public STableSelectionValue(String controlId) {
        super(controlId);
    }

    @Override
    public void add(SFormValue row, Integer hashCode) {
        super.add(row, hashCode);
    }

    @Override
    public STableSelectionValue clone(String controlId) {
        return (STableSelectionValue) super.clone(controlId);
    }

    public Collection getFields() {
        return fields;
    }

    public List<Integer> getItemsHashCodes() {
        return getHashCodes();
    }

    public String getWhereClouse() {
        return whereClouse;
    }

    public boolean isHasCondition() {
        return hasCondition;
    }

    public void setFields(Collection fields) {
        this.fields = fields != null ? fields : new ArrayList();
    }

    public void setHasCondition(boolean hasCondition) {
        this.hasCondition = hasCondition;
    }

    public void setWhereClouse(String whereClouse) {
        this.whereClouse = whereClouse;
    }
}
