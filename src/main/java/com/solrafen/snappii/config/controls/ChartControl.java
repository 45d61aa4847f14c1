package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.ChartAxis;
import com.solrafen.snappii.config.ChartAxisDataItem;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.parsers.ColorParser;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.query.GroupByClause;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.ChartUtils;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A chart ("ChartButton") of the rows of a data source ("dataSourceId", filtered by
 * "searchOptions"): "chartType" line, bar or pie, one series per item of "dataItems", axes
 * "axisX"/"axisY", legend ("legendPosition"), colors, value labels ("drawValues") and refresh
 * ("refresh": manual or auto every "intervalRefresh" minutes). A framed chart can store its image
 * in a data-source field ("imageFieldId").
 */
public class ChartControl extends FormInput implements HasFieldId, ServerFilteredControl {

    private int dataSourceId;
    private String chartTitle = "";
    private ChartUtils.ChartType chartType;
    private ChartAxis chartAxisX = new ChartAxis();
    private ChartAxis chartAxisY = new ChartAxis();
    private final List<ChartAxisDataItem> chartAxisDataItems = new ArrayList<>();
    private ChartUtils.ChartLegendPosition legendPosition;
    private ChartUtils.ChartRefresh refreshMode;
    private int intervalRefresh = 1;
    private String emptyDataMessage = "";
    private String ratesExpression;
    private boolean drawValues;
    private int axisColor = 0xFF000000;
    private int gridColor = 0xFFCCCCCC;
    private int gridBgColor = 0xFFFFFFFF;
    private int legendBgColor = 0xFFFFFFFF;
    private final Map<String, Integer> pieColorsMap = new HashMap<>();
    private FieldId fieldId = FieldId.EMPTY;
    private transient ServerSearchConditions serverFilter = new ServerSearchConditions();

    public ChartControl(Control control, JsonObject json, Config config) {
        super(control);
        dataSourceId = json.get("dataSourceId").getAsInt();
        JsonElement title = json.get("chartTitle");
        if (title != null && !title.isJsonNull()) {
            chartTitle = title.getAsString();
        }
        chartType = parseEnum(ChartUtils.ChartType.class, json.get("chartType"), ChartUtils.ChartType.LINE);
        chartAxisX = ChartAxis.parseFromJson(json.getAsJsonObject("axisX"));
        chartAxisY = ChartAxis.parseFromJson(json.getAsJsonObject("axisY"));
        JsonElement items = json.get("dataItems");
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) {
                chartAxisDataItems.add(ChartAxisDataItem.parseFromJson(item.getAsJsonObject()));
            }
        }
        legendPosition = parseEnum(ChartUtils.ChartLegendPosition.class, json.get("legendPosition"), ChartUtils.ChartLegendPosition.NONE);
        refreshMode = parseEnum(ChartUtils.ChartRefresh.class, json.get("refresh"), null);
        if (json.has("intervalRefresh")) {
            intervalRefresh = json.get("intervalRefresh").getAsInt();
        }
        JsonElement emptyMessage = json.get("emptyDataMessage");
        if (emptyMessage != null && !emptyMessage.isJsonNull()) {
            emptyDataMessage = emptyMessage.getAsString();
        }
        JsonElement rates = json.get("ratesExpression");
        if (rates != null && !rates.isJsonNull()) {
            ratesExpression = rates.getAsString();
        }
        drawValues = json.has("drawValues") && json.get("drawValues").getAsInt() == 1;
        axisColor = color(json, "axisColor", axisColor);
        gridColor = color(json, "gridColor", gridColor);
        gridBgColor = color(json, "gridBackgroundColor", gridBgColor);
        legendBgColor = color(json, "legendBackgroundColor", legendBgColor);
        JsonElement pieColors = json.get("pieColors");
        if (pieColors != null && pieColors.isJsonArray()) {
            for (JsonElement element : pieColors.getAsJsonArray()) {
                JsonObject pieColor = element.getAsJsonObject();
                pieColorsMap.put(pieColor.get("label").getAsString(), ColorParser.jsonToColor(pieColor.getAsJsonObject("color")));
            }
        }
        JsonElement searchOptions = json.get("searchOptions");
        if (searchOptions != null && searchOptions.isJsonObject()) {
            serverFilter = ParsingUtils.parseServerConditions(searchOptions, config.getDataSourceById(dataSourceId));
        }
    }

    private static int color(JsonObject json, String key, int defaultColor) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonObject() ? ColorParser.jsonToColor(element.getAsJsonObject()) : defaultColor;
    }

    /**
     * The constant of an enum named by a config string ("pie", "bottom"...), or the default.
     */
    public static <E extends Enum<E>> E parseEnum(Class<E> type, JsonElement element, E defaultValue) {
        if (element == null || element.isJsonNull()) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(type, element.getAsString().trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * The query of one series: the chart's filtered rows, grouped by x when the series
     * aggregates its y values.
     */
    public SelectDataQuery getSelectQuery(ChartAxisDataItem item) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setPageSize(Integer.MAX_VALUE);
        serverFilter.assignToQuery(null, query);
        if (item.getAggregates() != null) {
            DataField field = new DataField();
            field.setId(item.getFieldIdX());
            GroupByClause groupBy = new GroupByClause();
            groupBy.addField(field);
            query.setGroupBy(groupBy);
            query.setAggregates(item.getAggregates());
        }
        return query;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public ChartUtils.ChartType getChartType() {
        return chartType;
    }

    public ChartAxis getChartAxisX() {
        return chartAxisX;
    }

    public ChartAxis getChartAxisY() {
        return chartAxisY;
    }

    public List<ChartAxisDataItem> getChartAxisDataItems() {
        return chartAxisDataItems;
    }

    public ChartUtils.ChartLegendPosition getLegendPosition() {
        return legendPosition;
    }

    public ChartUtils.ChartRefresh getRefreshMode() {
        return refreshMode;
    }

    public int getIntervalRefresh() {
        return intervalRefresh;
    }

    public String getEmptyDataMessage() {
        return emptyDataMessage;
    }

    public String getRatesExpression() {
        return ratesExpression;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public int getAxisColor() {
        return axisColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getGridBgColor() {
        return gridBgColor;
    }

    public int getLegendBgColor() {
        return legendBgColor;
    }

    /**
     * Pie slice colors by slice label; other slices get random colors.
     */
    public Map<String, Integer> getPieColorsMap() {
        return pieColorsMap;
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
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
