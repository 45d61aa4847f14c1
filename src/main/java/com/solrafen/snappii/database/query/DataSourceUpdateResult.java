package com.solrafen.snappii.database.query;

import java.util.ArrayList;
import java.util.List;

public class DataSourceUpdateResult extends DataSourceOperationResult {

    private static final long serialVersionUID = -2143875094637018322L;

    private ArrayList<String> affectedPrimaryKeys = new ArrayList<>();

    public List<String> getAffectedPrimaryKeys() {
        return affectedPrimaryKeys;
    }

    public void setAffectedPrimaryKeys(List<String> affectedPrimaryKeys) {
        this.affectedPrimaryKeys = new ArrayList<>(affectedPrimaryKeys);
    }

    @Override
    public String toString() {
        return "DataSourceUpdateResult{success=" + isSuccess() + ", affectedPrimaryKeys=" + affectedPrimaryKeys + "}";
    }
}
