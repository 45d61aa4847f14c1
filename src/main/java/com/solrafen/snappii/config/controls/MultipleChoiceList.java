package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.interfaces.HasDefaultValueByFormula;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A choice list: single or multiple selection ("selectionType") from fixed "options" or from a
 * data-source field ("choiceListSource": dataSource, with "dbOptions"); "allowAddOptions" lets the
 * user add options, "viewMode" chooses the plain or the extended dialog.
 */
public class MultipleChoiceList extends LoginSignUpInput implements HasFieldId, HasDefaultValueByFormula, ServerFilteredControl {

    public enum SelectionType {
        SINGLE, MULTIPLE
    }

    public enum ChoiceListSource {
        STATIC, DATA_SOURCE
    }

    public enum ViewMode {
        STANDARD, EXTENDED
    }

    private FieldId fieldId = FieldId.EMPTY;
    private SelectionType selectionType = SelectionType.SINGLE;
    private ChoiceListSource choiceListSource = ChoiceListSource.STATIC;
    private ViewMode viewMode = ViewMode.STANDARD;
    private Set<String> options = new LinkedHashSet<>();
    private String delimiter = ", ";
    private boolean allowAddOptions;
    private String defaultValue = "";
    private ChoiceFromDBOptions dbOptions;
    private transient ServerSearchConditions staticFilter;

    public MultipleChoiceList(SnappiiButton control, JsonObject json, Config config) {
        super(control, json);
        JsonElement selectionType = json.get("selectionType");
        if (selectionType != null && "multiple".equalsIgnoreCase(selectionType.getAsString())) {
            this.selectionType = SelectionType.MULTIPLE;
        }
        JsonElement viewMode = json.get("viewMode");
        if (viewMode != null && "extended".equalsIgnoreCase(viewMode.getAsString())) {
            this.viewMode = ViewMode.EXTENDED;
        }
        JsonElement options = json.get("options");
        if (options != null && options.isJsonArray()) {
            for (JsonElement option : options.getAsJsonArray()) {
                this.options.add(option.getAsString());
            }
        }
        JsonElement delimiter = json.get("delimiter");
        if (delimiter != null && !delimiter.isJsonNull()) {
            this.delimiter = delimiter.getAsString();
        }
        allowAddOptions = TextInput.isOne(json.get("allowAddOptions"));
        JsonElement defaultValue = json.get("default");
        if (defaultValue != null && !defaultValue.isJsonNull()) {
            this.defaultValue = defaultValue.getAsString();
        }
        JsonElement source = json.get("choiceListSource");
        JsonElement dbOptions = json.get("dbOptions");
        if (source != null && "dataSource".equals(source.getAsString()) && dbOptions != null && dbOptions.isJsonObject()) {
            choiceListSource = ChoiceListSource.DATA_SOURCE;
            this.dbOptions = ChoiceFromDBOptions.parseFromJson(dbOptions.getAsJsonObject(), config);
        }
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public SelectionType getSelectionType() {
        return selectionType;
    }

    public ChoiceListSource getChoiceListSource() {
        return choiceListSource;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public Set<String> getOptions() {
        return options;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public boolean isAllowAddOptions() {
        return allowAddOptions;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public ChoiceFromDBOptions getDbOptions() {
        return dbOptions;
    }

    /**
     * The filter of the data-source options; its variables come from other inputs of the form.
     */
    public ServerSearchConditions getServerFilter() {
        if (dbOptions != null) {
            return dbOptions.getServerSearchOptions();
        }
        if (staticFilter == null) {
            staticFilter = new ServerSearchConditions();
        }
        return staticFilter;
    }

    @Override
    public void clearFilterValues() {
        getServerFilter().clearValues();
    }

    @Override
    public HashMap<String, SValue> getFilterValues(String filterVariable) {
        return getServerFilter().getSearchFilterValues(filterVariable);
    }

    @Override
    public List<String> getFilterVariables() {
        return getServerFilter().getVariables();
    }

    @Override
    public boolean isFilterReady(String filterVariable) {
        return getServerFilter().isFilterReady(filterVariable);
    }

    @Override
    public void setFilterValues(HashMap<String, SValue> filterValues, String filterVariable) {
        getServerFilter().setSearchFilterValues(filterValues, filterVariable);
    }
}
