package com.solrafen.snappii.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.controls.SnappiiPage;

/**
 * Parses a plain form page, reading only its title ("formTitle", else "title").
 */
public class SnappiiPageSimpleParser implements SnappiiPageParser {

    @Override
    public SnappiiPage parse(JsonObject pageJson, Gson gson) {
        SnappiiPage page = new SnappiiPage();
        if (pageJson.has("formTitle")) {
            page.setTitle(pageJson.get("formTitle").getAsString());
        } else if (pageJson.has("title")) {
            page.setTitle(pageJson.get("title").getAsString());
        }
        return page;
    }
}
