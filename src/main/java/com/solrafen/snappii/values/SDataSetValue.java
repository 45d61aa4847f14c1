package com.solrafen.snappii.values;

import java.util.ArrayList;
import java.util.List;

/**
 * A value made of a list of items (photos of a photo set, points of a map); empty without items.
 */
public class SDataSetValue<T> extends SValue {
    private static final long serialVersionUID = 1L;

    protected List<T> data = new ArrayList<>();

    public SDataSetValue() {
    }

    public SDataSetValue(String controlId) {
        super(controlId);
    }

    @Override
    public SDataSetValue<T> clone(String controlId) {
        SDataSetValue<T> value = (SDataSetValue<T>) super.clone(controlId);
        value.data = new ArrayList<>(data);
        return value;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void setData(List<T> data) {
        this.data = data != null ? new ArrayList<>(data) : new ArrayList<>();
    }
}
