package com.solrafen.snappii.database.query;

import java.util.ArrayList;
import java.util.List;

public class DataSourceRemoveResult extends DataSourceOperationResult {

    private static final long serialVersionUID = 6380934147266453021L;

    private ArrayList<String> affectedPrimaryKeys = new ArrayList<>();

    public List<String> getAffectedPrimaryKeys() {
        return affectedPrimaryKeys;
    }

    public void setAffectedPrimaryKeys(List<String> affectedPrimaryKeys) {
        this.affectedPrimaryKeys = new ArrayList<>(affectedPrimaryKeys);
    }

    @Override
    public String toString() {
        return "DataSourceRemoveResult{success=" + isSuccess() + ", affectedPrimaryKeys=" + affectedPrimaryKeys + "}";
    }
}
