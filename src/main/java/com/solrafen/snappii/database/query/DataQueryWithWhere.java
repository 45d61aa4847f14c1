package com.solrafen.snappii.database.query;

import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DatasourceItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A list operation that picks its rows by where items and, optionally, as children of a parent row.
 */
public abstract class DataQueryWithWhere extends DataQueryBase {

    private static final long serialVersionUID = -2817935447093216457L;

    private List<WhereItem> whereItems = new ArrayList<>();
    private DatasourceItem parentDataSourceItem;

    public JSONArray formatWhereClauses() throws JSONException {
        return DataQueryFormatter.formatWhereClauses(this);
    }

    public DatasourceItem getParentDataSourceItem() {
        return parentDataSourceItem;
    }

    public List<WhereItem> getWhereItems() {
        return whereItems;
    }

    public void setParentDataSourceItem(DatasourceItem parentDataSourceItem) {
        this.parentDataSourceItem = parentDataSourceItem;
    }

    public void setWhereItems(List<WhereItem> whereItems) {
        this.whereItems = whereItems == null ? new ArrayList<>() : whereItems;
    }
}
