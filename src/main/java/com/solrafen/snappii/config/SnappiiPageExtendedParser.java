package com.solrafen.snappii.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.controls.ExpandedSnappiiPage;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.parsers.ControlParser;
import com.solrafen.snappii.config.themes.common.Color;

/**
 * Parses a {@link SnappiiPage} into an {@link ExpandedSnappiiPage}, reading its
 * controlId, title, background color, icon and show/hide formula.
 */

public class SnappiiPageExtendedParser implements SnappiiPageParser {


    @Override
    public SnappiiPage parse(JsonObject pAsJsonObject, Gson pGson) {
        ExpandedSnappiiPage page = new ExpandedSnappiiPage();

        if (pAsJsonObject.has("controlId")) {
            page.setPageId(pAsJsonObject.get("controlId").getAsString());
        }
        if (pAsJsonObject.has("formTitle")) {
            page.setTitle(pAsJsonObject.get("formTitle").getAsString());
        }

        if (pAsJsonObject.has("backgroundColor")) {
            page.setBackgroundColor(pGson.fromJson(pAsJsonObject.get("backgroundColor"), Color.class));
        }

        if (pAsJsonObject.has("icon")) {
            page.setIcon(pAsJsonObject.get("icon").getAsString());
        }
        page.setShowingFormula(ControlParser.parseShowHideFormula(pAsJsonObject));

        return page;
    }
}
