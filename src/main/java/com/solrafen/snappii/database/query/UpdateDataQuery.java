package com.solrafen.snappii.database.query;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpdateDataQuery extends DataQueryWithWhere {

    private static final long serialVersionUID = 3390845410462735028L;

    private HashMap<String, String> newValues = new HashMap<>();

    public Map<String, String> getNewValues() {
        return newValues;
    }

    public void setNewValues(Map newValues) {
        this.newValues = new HashMap<>(newValues);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("operation", "update");
        json.put("datasourceId", getDataSourceId());
        json.put("setClause", new JSONObject(newValues));
        json.put("whereClause", new JSONObject().put("where", formatWhereClauses()));
        return json;
    }
}
