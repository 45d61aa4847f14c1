/*
 * Groups the options for filling a field from a data source: the source id, an aggregate function,
 * filter and sort conditions, and a field mapping. Every object field starts with a non-null
 * default, so a new instance can be read without null checks. The setters replace a whole value
 * rather than merging into it.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.List;

public class AutoFillSettings {

    /**
     * Defaults to the value of AggregateFunction.none() rather than null.
     */
    private AggregateFunction aggregateFunction = AggregateFunction.none();

    /**
     * Stays 0 until setDataSourceId is called; no range is checked.
     */
    private int dataSourceId;

    /**
     * Starts false and does not depend on whether fieldsMapping has entries.
     */
    private boolean useFieldsMapping = false;

    private ServerSearchConditions filterOptions = new ServerSearchConditions();

    private ParsingUtils.ServerSortConditions sortOptions = new ParsingUtils.ServerSortConditions();

    /**
     * This list has no setter, and getFieldsMapping returns the field itself, so callers fill or
     * change the mapping through the returned list.
     */
    private List fieldsMapping = new ArrayList();

    public AutoFillSettings() {
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public List getFieldsMapping() {
        return fieldsMapping;
    }

    public ServerSearchConditions getFilterOptions() {
        return filterOptions;
    }

    public ParsingUtils.ServerSortConditions getSortOptions() {
        return sortOptions;
    }

    public boolean isUseFieldsMapping() {
        return useFieldsMapping;
    }

    public void setAggregateFunction(AggregateFunction aggregateFunction) {
        this.aggregateFunction = aggregateFunction;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setFilterOptions(ServerSearchConditions filterOptions) {
        this.filterOptions = filterOptions;
    }

    public void setSortOptions(ParsingUtils.ServerSortConditions sortOptions) {
        this.sortOptions = sortOptions;
    }

    public void setUseFieldsMapping(boolean useFieldsMapping) {
        this.useFieldsMapping = useFieldsMapping;
    }
}
