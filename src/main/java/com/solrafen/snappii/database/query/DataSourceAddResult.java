package com.solrafen.snappii.database.query;

public class DataSourceAddResult extends DataSourceOperationResult {

    private static final long serialVersionUID = 2774183541625932215L;

    private String snappiiPrimaryKey;

    public String getSnappiiPrimaryKey() {
        return snappiiPrimaryKey;
    }

    public void setSnappiiPrimaryKey(String snappiiPrimaryKey) {
        this.snappiiPrimaryKey = snappiiPrimaryKey;
    }

    @Override
    public String toString() {
        return "DataSourceAddResult{success=" + isSuccess() + ", primaryKey=" + snappiiPrimaryKey + "}";
    }
}
