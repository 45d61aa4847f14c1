package com.solrafen.snappii.database.query;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AddDataQuery extends DataQueryBase {

    private static final long serialVersionUID = -7630119412035872416L;

    private HashMap<String, String> values = new HashMap<>();

    public static AddDataQuery create(int dataSourceId, Map values) {
        AddDataQuery query = new AddDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setValues(values);
        return query;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public void setValues(Map values) {
        this.values = new HashMap<>(values);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("operation", "add");
        json.put("datasourceId", getDataSourceId());
        json.put("setClause", new JSONObject(values));
        return json;
    }
}
