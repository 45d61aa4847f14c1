package com.solrafen.snappii.database.query;

import java.io.Serializable;

public class DataSourceOperationResult implements Serializable {

    private static final long serialVersionUID = -8436263700734957716L;

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{success=" + success + "}";
    }
}
