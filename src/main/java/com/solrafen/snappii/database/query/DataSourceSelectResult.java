package com.solrafen.snappii.database.query;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of rows, and the number of rows the whole select matches (total).
 */
public class DataSourceSelectResult extends DataSourceOperationResult {

    private static final long serialVersionUID = -903261530208826394L;

    private ArrayList<DatasourceItem> items = new ArrayList<>();
    private int total;

    public List<DatasourceItem> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<DatasourceItem> items) {
        this.items = new ArrayList<>(items);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "DataSourceSelectResult{success=" + isSuccess() + ", total=" + total + ", items=" + items.size() + "}";
    }
}
