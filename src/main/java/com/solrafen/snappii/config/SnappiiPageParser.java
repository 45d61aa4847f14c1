package com.solrafen.snappii.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.controls.SnappiiPage;

/**
 * Builds a page from one item of "controlPages"; the page's controls are parsed by PagesParser.
 */
public interface SnappiiPageParser {

    SnappiiPage parse(JsonObject pageJson, Gson gson);
}
