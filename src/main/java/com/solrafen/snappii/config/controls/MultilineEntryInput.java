package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * A list of entries ("MultilineEntry") edited in a row form ("tableInputView" as for a table
 * input) and stored in a child data source; "placeHolder" is shown while it is empty,
 * "showRemoveAllButton" offers to remove every entry.
 */
public class MultilineEntryInput extends AbstractTableInput {

    private String placeholderMessage = "";
    private boolean showRemoveAllButton;

    public MultilineEntryInput(SnappiiButton control) {
        super(control);
    }

    @Override
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        super.parseFromJson(json, config, gson);
        JsonElement placeHolder = json.get("placeHolder");
        if (placeHolder != null && !placeHolder.isJsonNull()) {
            placeholderMessage = placeHolder.getAsString();
        }
        JsonElement removeAll = json.get("showRemoveAllButton");
        showRemoveAllButton = removeAll != null && "1".equals(removeAll.getAsString());
    }

    public String getPlaceholderMessage() {
        return placeholderMessage;
    }

    public boolean isShowRemoveAllButton() {
        return showRemoveAllButton;
    }
}
