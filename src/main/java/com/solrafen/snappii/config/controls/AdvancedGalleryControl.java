/*
 * Reads the gallery-specific settings from a JSON control definition, after the base
 * advanced-control parsing has run, and exposes the gallery mode and column count. fromJson calls
 * super.fromJson first, so the base state exists before the cell width and the scroll-detail flag
 * are applied through the inherited setters.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class AdvancedGalleryControl extends AdvancedControlBase {

    private int galleryMode = 0;
    private int columnsCount = 0;

    public AdvancedGalleryControl(Control source) {
        super(source);
    }

    @Override
    public void fromJson(JsonObject o, Config config, Gson gson) {
        super.fromJson(o, config, gson);
        // galleryMode has no presence check, so the key must be present; by contrast, columnsCount
        // keeps 0 when its key is absent.
        galleryMode = o.get("galleryMode").getAsInt();
        if(o.get("columnsCount") != null)
            columnsCount = o.get("columnsCount").getAsInt();
        // The explicit isJsonNull test matters because getAsJsonObject on a JSON null would not
        // yield an object.
        if(o.get("listCellView") != null && !o.get("listCellView").isJsonNull()){
            JsonObject cellView = o.get("listCellView").getAsJsonObject();
            if(cellView.get("cellWidth") != null){
                setCellViewWidth(cellView.get("cellWidth").getAsInt());
            }
        }
        JsonElement showDetailOnScroll = o.get("showDetailOnScroll");
        if(showDetailOnScroll != null){
            // Only the exact string "1" turns the flag on; "0", "true" or any other value sets it
            // to false.
            setShowDetailOnScroll("1".equals(showDetailOnScroll.getAsString()));
        }
    }

    public int getColumnsCount() {
        return columnsCount;
    }

    public int getGalleryMode() {
        return galleryMode;
    }
    
}
