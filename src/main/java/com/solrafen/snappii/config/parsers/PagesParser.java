/*
 * Turns a button's JSON into its child controls, either as one flat list or split into pages.
 * parse picks the branch from the "pagination" flag. parseSnappiiPage builds each page with the
 * supplied page parser and then fills it through parseControls, which hands every element of
 * "controls" to ControlParser in array order.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.SnappiiPageParser;
import com.solrafen.snappii.config.SnappiiPageSimpleParser;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiPage;

import java.util.ArrayList;
import java.util.List;

public abstract class PagesParser {

    public static void parse(SnappiiButton button, JsonObject control, Gson gson, Config config) {
        // Only a pagination value of exactly 1 selects pages. A missing key or any other number
        // falls back to a flat list, so the button gets pages or controls, never both from this
        // call.
        if (control.get("pagination") != null && control.get("pagination").getAsInt() == 1) {
            button.setPages(parseSnappiiPage(new SnappiiPageSimpleParser(), control, gson, config));
        } else {
            button.setControls(parseControls(control, gson, config));
        }
    }

    public static List parseControls(JsonObject control, Gson gson, Config config) {
        // A missing "controls" key makes get return null and this line throws
        // NullPointerException; an empty array yields an empty list.
        JsonArray controlArray = control.get("controls").getAsJsonArray();
        List<Control> controls = new ArrayList<>();
        for (int i = 0; i < controlArray.size(); i++) {
            controls.add(ControlParser.parse(controlArray.get(i).getAsJsonObject(), gson, config));
        }
        return controls;
    }

    public static List parseSnappiiPage(SnappiiPageParser pageParser, JsonObject control, Gson gson, Config config) {
        JsonArray controlPages = control.get("controlPages").getAsJsonArray();
        List<SnappiiPage> pages = new ArrayList<>();
        for (JsonElement jsonElement : controlPages) {
            // The parameter is reassigned to the current page's object, so the page parser and
            // parseControls both read that page's own fields rather than the button's.
            control = jsonElement.getAsJsonObject();
            SnappiiPage snappiiPage = pageParser.parse(control, gson);
            List controls = parseControls(control, gson, config);
            snappiiPage.setControls(controls);
            pages.add(snappiiPage);
        }
        return pages;
    }
}
