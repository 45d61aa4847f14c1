package com.solrafen.snappii.database.query;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.ServerRequestParam;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.Aggregates;
import com.solrafen.snappii.utils.DataSourceEnums.AggregateFunctionType;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A select: where items, a simple text search, sort options, paging (start is the page index),
 * web-service request params, and optionally an aggregate function or a group-by with aggregates.
 */
public class SelectDataQuery extends DataQueryWithWhere {

    private static final long serialVersionUID = -1633208557862069617L;

    private List<SortOption> sortOptions = new ArrayList<>();
    private List<ServerRequestParam> requestParams = new ArrayList<>();
    private GroupByClause groupBy;
    private Aggregates aggregates;
    private AggregateFunction aggregateFunction = AggregateFunction.none();
    private int start;
    private int pageSize = Integer.MAX_VALUE;
    private String searchText;
    private List<DataField> searchFields = new ArrayList<>();
    private AdvancedSearchCondition searchOperation = AdvancedSearchCondition.CONTAINS;
    private boolean allowSelectFromCache = true;
    private boolean canBePerformedOnCachedData = true;

    public SelectDataQuery() {
    }

    public SelectDataQuery(SelectDataQuery query) {
        setDataSourceId(query.getDataSourceId());
        setWhereItems(new ArrayList<>(query.getWhereItems(false)));
        setParentDataSourceItem(query.getParentDataSourceItem());
        sortOptions = new ArrayList<>(query.sortOptions);
        requestParams = new ArrayList<>(query.requestParams);
        groupBy = query.groupBy;
        aggregates = query.aggregates;
        aggregateFunction = query.aggregateFunction;
        start = query.start;
        pageSize = query.pageSize;
        searchText = query.searchText;
        searchFields = new ArrayList<>(query.searchFields);
        searchOperation = query.searchOperation;
        allowSelectFromCache = query.allowSelectFromCache;
        canBePerformedOnCachedData = query.canBePerformedOnCachedData;
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public Aggregates getAggregates() {
        return aggregates;
    }

    public GroupByClause getGroupBy() {
        return groupBy;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<ServerRequestParam> getRequestParams() {
        return requestParams;
    }

    public String getSearchText() {
        return searchText;
    }

    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    public int getStart() {
        return start;
    }

    /**
     * The where items, after a group that matches the search text in any search field (the given
     * ones, else the data source's searchable fields), when a search text is set.
     */
    @Override
    public List<WhereItem> getWhereItems() {
        return getWhereItems(true);
    }

    private List<WhereItem> getWhereItems(boolean withSearch) {
        List<WhereItem> whereItems = super.getWhereItems();
        if (!withSearch || StringUtils.isEmpty(searchText)) {
            return whereItems;
        }
        List<DataField> fields = searchFields;
        Config config = SnappiiApplication.getConfig();
        if (fields.isEmpty() && config != null) {
            DataSource dataSource = config.getDataSourceById(getDataSourceId());
            fields = dataSource == null ? fields : dataSource.getSearchableFields();
        }
        if (fields.isEmpty()) {
            return whereItems;
        }
        List<WhereItem> result = new ArrayList<>();
        result.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", WhereItem.COMPARATOR_AND));
        for (DataField field : fields) {
            result.add(new WhereItem(field, searchOperation, searchText, WhereItem.COMPARATOR_OR));
        }
        result.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", WhereItem.COMPARATOR_AND));
        if (!whereItems.isEmpty()) {
            result.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", WhereItem.COMPARATOR_AND));
            result.addAll(whereItems);
            result.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", WhereItem.COMPARATOR_AND));
        }
        return result;
    }

    public boolean isAllowSelectFromCache() {
        return allowSelectFromCache;
    }

    public boolean isCanBePerformedOnCachedData() {
        return canBePerformedOnCachedData;
    }

    public void setAggregateFunction(AggregateFunction aggregateFunction) {
        this.aggregateFunction = aggregateFunction == null ? AggregateFunction.none() : aggregateFunction;
    }

    public void setAggregates(Aggregates aggregates) {
        this.aggregates = aggregates;
    }

    public void setAllowSelectFromCache(boolean allowSelectFromCache) {
        this.allowSelectFromCache = allowSelectFromCache;
    }

    public void setCanBePerformedOnCachedData(boolean canBePerformedOnCachedData) {
        this.canBePerformedOnCachedData = canBePerformedOnCachedData;
    }

    public void setGroupBy(GroupByClause groupBy) {
        this.groupBy = groupBy;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRequestParams(List<ServerRequestParam> requestParams) {
        this.requestParams = requestParams == null ? new ArrayList<>() : requestParams;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        this.searchFields = new ArrayList<>();
    }

    public void setSearchText(String searchText, List fields, AdvancedSearchCondition operation) {
        this.searchText = searchText;
        this.searchFields = new ArrayList<>(fields);
        this.searchOperation = operation;
    }

    public void setSortOptions(List<SortOption> sortOptions) {
        this.sortOptions = sortOptions == null ? new ArrayList<>() : sortOptions;
    }

    public void setStart(int start) {
        this.start = start;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        boolean isAggregate = aggregateFunction.getFunctionType() != AggregateFunctionType.NONE;
        json.put("operation", isAggregate ? "aggregate" : "select");
        if (isAggregate) {
            json.put("function", aggregateFunction.toString());
        }
        json.put("datasourceId", getDataSourceId());
        json.put("start", start);
        json.put("pageSize", pageSize);
        json.put("whereClause", new JSONObject().put("where", formatWhereClauses()));
        json.put("orderBy", new JSONObject().put("orderBy", DataQueryFormatter.formatSortClause(this)));
        JSONObject params = new JSONObject();
        for (ServerRequestParam param : requestParams) {
            params.put(param.getName(), param.getValue());
        }
        json.put("requestParams", params);
        if (groupBy != null && aggregates != null) {
            JSONArray groupByFields = new JSONArray();
            for (DataField field : groupBy.getFields()) {
                groupByFields.put(field.getId());
            }
            json.put("groupBy", groupByFields);
            JSONArray functions = new JSONArray();
            for (AggregateFunction function : aggregates.getAggregateFunctions().values()) {
                functions.put(new JSONObject().put("function", function.toString()).put("fieldName", function.getFieldName()));
            }
            json.put("aggregates", functions);
        }
        return json;
    }
}
