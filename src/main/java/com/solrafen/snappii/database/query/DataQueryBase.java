package com.solrafen.snappii.database.query;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A list operation on one data source. Serializable, so an operation made offline can be kept
 * (PendingQueryRecord) and sent later.
 */
public abstract class DataQueryBase implements Serializable {

    private static final long serialVersionUID = 1873417460953300921L;

    private int dataSourceId;

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    /**
     * The command of a packageRequest: the same keys as the single listOperation request.
     */
    public abstract JSONObject toJson() throws JSONException;
}
