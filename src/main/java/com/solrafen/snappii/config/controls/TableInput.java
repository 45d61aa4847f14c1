package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ControlParser;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A table of rows that the user adds and edits: "tableInputView" holds the row form ("controls"),
 * the child data source of the rows ("dataSourceId"), the row cell ("cellView": "cellHeight",
 * "cellControls") and the filter of the rows ("searchOptions").
 */
public class TableInput extends AbstractTableInput implements ServerFilteredControl {

    private List<Control> cellControls; // null: no cell view (rows show their values as text)
    private int cellHeight = 44;
    private transient ServerSearchConditions serverFilter = new ServerSearchConditions();

    public TableInput(SnappiiButton control) {
        super(control);
    }

    @Override
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        super.parseFromJson(json, config, gson);
        JsonElement view = json.get("tableInputView");
        if (view == null || !view.isJsonObject()) {
            return;
        }
        JsonObject tableView = view.getAsJsonObject();
        JsonElement cellView = tableView.get("cellView");
        if (cellView != null && cellView.isJsonObject()) {
            JsonObject cell = cellView.getAsJsonObject();
            if (cell.has("cellHeight")) {
                cellHeight = cell.get("cellHeight").getAsInt();
            }
            JsonElement controls = cell.get("cellControls");
            if (controls != null && controls.isJsonArray()) {
                cellControls = new ArrayList<>();
                for (JsonElement element : (JsonArray) controls) {
                    cellControls.add(ControlParser.parse(element.getAsJsonObject(), gson, config));
                }
            }
        }
        JsonElement searchOptions = tableView.get("searchOptions");
        if (searchOptions != null && searchOptions.isJsonObject()) {
            serverFilter = ParsingUtils.parseServerConditions(searchOptions, config.getDataSourceById(getDataSourceId()));
        }
    }

    public List<Control> getCellControls() {
        return cellControls;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public ServerSearchConditions getServerFilter() {
        return serverFilter;
    }

    /**
     * The query of the table's rows: the children of the edited item, filtered by the table's
     * filter.
     */
    public SelectDataQuery getSelectQuery(String filterVariable, DatasourceItem parentItem) {
        SelectDataQuery query = DataSourceUtils.composeChildDataSourceSelectQuery(parentItem, getDataSourceId());
        return serverFilter.assignToQuery(filterVariable, query);
    }

    @Override
    public void clearFilterValues() {
        serverFilter.clearValues();
    }

    @Override
    public HashMap<String, SValue> getFilterValues(String filterVariable) {
        return serverFilter.getSearchFilterValues(filterVariable);
    }

    @Override
    public List<String> getFilterVariables() {
        return serverFilter.getVariables();
    }

    @Override
    public boolean isFilterReady(String filterVariable) {
        return serverFilter.isFilterReady(filterVariable);
    }

    @Override
    public void setFilterValues(HashMap<String, SValue> filterValues, String filterVariable) {
        serverFilter.setSearchFilterValues(filterValues, filterVariable);
    }
}
