/*
 * Turns one page's JSON into an ExpandedSnappiiPage for the SnappiiPageParser interface. Each key
 * is copied only when present, so absent keys leave the page's own defaults in place. The
 * background color is decoded by Gson into a Color, and the show/hide formula is always delegated
 * to ControlParser.
 */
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


    /**
     * The declared return type is SnappiiPage, but the object built is always an
     * ExpandedSnappiiPage. A key that is present with a JSON null value passes has() but makes
     * getAsString throw.
     */
    @Override
    public SnappiiPage parse(JsonObject pageJson, Gson gson) {
        ExpandedSnappiiPage page = new ExpandedSnappiiPage();

        if (pageJson.has("controlId")) {
            page.setPageId(pageJson.get("controlId").getAsString());
        }
        if (pageJson.has("formTitle")) {
            page.setTitle(pageJson.get("formTitle").getAsString());
        }

        if (pageJson.has("backgroundColor")) {
            page.setBackgroundColor(gson.fromJson(pageJson.get("backgroundColor"), Color.class));
        }

        if (pageJson.has("icon")) {
            page.setIcon(pageJson.get("icon").getAsString());
        }
        // This runs even when no other key was found, so every page gets whatever formula
        // ControlParser derives from the object.
        page.setShowingFormula(ControlParser.parseShowHideFormula(pageJson));

        return page;
    }
}
