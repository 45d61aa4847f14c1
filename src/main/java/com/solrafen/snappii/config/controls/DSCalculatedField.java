package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.List;

/**
 * A value read from a data source: field "dsFieldId" of "dataSourceId", of the first row that the
 * filter ("searchOptions", whose variables come from the form) and sort ("sortOptions") select, or
 * an aggregate of it over all selected rows ("aggregateFunction").
 */
public class DSCalculatedField extends CalculatedField implements ServerFilteredControl {

    private int dataSourceId;
    private String dsFieldId = "";
    private String dsFieldType = "text";
    private AggregateFunction aggregateFunction = AggregateFunction.none();
    private List sortOptions;
    private transient ServerSearchConditions serverFilter = new ServerSearchConditions();

    public DSCalculatedField(SnappiiButton control, JsonObject json, Config config) {
        super(control, json, config);
        dataSourceId = json.get("dataSourceId").getAsInt();
        dsFieldId = json.get("dsFieldId").getAsString().replace("<", "").replace(">", "");
        DataSource dataSource = config.getDataSourceById(dataSourceId);
        DataField field = dataSource != null ? dataSource.getFieldById(dsFieldId) : null;
        if (field != null) {
            dsFieldType = field.getFieldType();
        }
        setTypeCalculatedField(DataType.resolveType(dsFieldType));
        JsonElement aggregate = json.get("aggregateFunction");
        if (aggregate != null && !aggregate.isJsonNull()) {
            aggregateFunction = AggregateFunction.fromString(aggregate.getAsString());
        }
        sortOptions = ParsingUtils.parseServerSortConditions(json.get("sortOptions")).serverSortOptions;
        JsonElement searchOptions = json.get("searchOptions");
        if (searchOptions != null && searchOptions.isJsonObject()) {
            serverFilter = ParsingUtils.parseServerConditions(searchOptions, dataSource);
        }
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public String getDsFieldId() {
        return dsFieldId;
    }

    /**
     * The data-source field type of the value ("numeric", "text", "date"...).
     */
    public String getDsFieldType() {
        return dsFieldType;
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public List getSortOptions() {
        return sortOptions;
    }

    public ServerSearchConditions getServerFilter() {
        return serverFilter;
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
