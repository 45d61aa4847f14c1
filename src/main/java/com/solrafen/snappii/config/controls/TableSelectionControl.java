package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects rows of a data source for a table input of the form ("TableSelectionInput",
 * "tableInputId"): the selected rows become rows of the table, or ("selectionMode" dataMapping)
 * fill the form's inputs through "fields". "allowCreateNewRows" lets the table add rows of its own.
 */
public class TableSelectionControl extends AdvancedControlBase {

    public enum SelectionMode {
        TABLE_INPUT, DATA_MAPPING
    }

    private SelectionMode selectionMode = SelectionMode.TABLE_INPUT;
    private final List<TableSelectionDataMapping> fields = new ArrayList<>();
    private boolean allowCreateNewRows;

    public TableSelectionControl(Control control) {
        super(control);
    }

    public static boolean isTableSelectionControl(Control control) {
        return getTableSelectionControl(control) != null;
    }

    /**
     * The table selection that this control is, or that this button opens; null otherwise.
     */
    public static TableSelectionControl getTableSelectionControl(Control control) {
        if (control instanceof TableSelectionControl) {
            return (TableSelectionControl) control;
        }
        Control wrapped = control != null ? control.getWrappedControl() : null;
        return wrapped instanceof TableSelectionControl ? (TableSelectionControl) wrapped : null;
    }

    /**
     * The control itself when it is a table selection or a button that opens one.
     */
    public static SnappiiButton getTableSelectionWrapperControl(Control control) {
        return isTableSelectionControl(control) && control instanceof SnappiiButton ? (SnappiiButton) control : null;
    }

    @Override
    public void fromJson(JsonObject json, Config config, Gson gson) {
        super.fromJson(json, config, gson);
        JsonElement mode = json.get("selectionMode");
        if (mode != null && "dataMapping".equals(mode.getAsString())) {
            selectionMode = SelectionMode.DATA_MAPPING;
        }
        JsonElement mappings = json.get("fields");
        if (mappings != null && mappings.isJsonArray()) {
            for (JsonElement element : mappings.getAsJsonArray()) {
                fields.add(TableSelectionDataMapping.parseFromJson(element.getAsJsonObject()));
            }
        }
        allowCreateNewRows = json.has("allowCreateNewRows") && json.get("allowCreateNewRows").getAsInt() == 1;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public List<TableSelectionDataMapping> getFields() {
        return fields;
    }

    @Override
    public boolean isAllowCreateNewRows() {
        return allowCreateNewRows;
    }
}
