package com.solrafen.snappii.config.themes;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ColorParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's theme, read from the config's top level: "backgroundColor", "foregroundColor",
 * "navBarColor", "searchBackgroundColor", the list colors ("listHeaderColor",
 * "listBackgroundColor", "listAltBackgroundColor", "listTextColor"), "globalFont", "buttonTheme",
 * "inputThemes" (by name; "defaultInputTheme" is the default) and "navigationTheme".
 */
public class AppTheme extends AppThemeLite {

    public static final String DEFAULT_INPUT_THEME = "defaultInputTheme";

    private int navBarColor = 0xFF3F51B5;
    private int searchBackgroundColor = 0xFFEEEEEE;
    private int listHeaderColor = 0xFFDDDDDD;
    private int listBackgroundColor = 0xFFFFFFFF;
    private int listAltBackgroundColor = 0xFFF5F5F5;
    private int listTextColor = 0xFF000000;
    private String globalFont = "Verdana";
    private ButtonTheme buttonTheme = new ButtonTheme();
    private final Map<String, InputTheme> inputThemes = new HashMap<>();
    private NavigationTheme navigationTheme;

    public void parseFromJson(JsonObject root, Config config, Gson gson) {
        backgroundColor = color(root, "backgroundColor", backgroundColor);
        foregroundColor = color(root, "foregroundColor", foregroundColor);
        navBarColor = color(root, "navBarColor", navBarColor);
        searchBackgroundColor = color(root, "searchBackgroundColor", searchBackgroundColor);
        listHeaderColor = color(root, "listHeaderColor", listHeaderColor);
        listBackgroundColor = color(root, "listBackgroundColor", listBackgroundColor);
        listAltBackgroundColor = color(root, "listAltBackgroundColor", listAltBackgroundColor);
        listTextColor = color(root, "listTextColor", listTextColor);
        JsonElement font = root.get("globalFont");
        if (font != null && !font.isJsonNull()) {
            globalFont = font.getAsString();
            config.addFont(globalFont);
        }
        buttonTheme.setBackgroundColor(backgroundColor);
        buttonTheme.setTextColor(foregroundColor);
        JsonElement button = root.get("buttonTheme");
        if (button != null && button.isJsonObject()) {
            buttonTheme = ButtonTheme.parse(button.getAsJsonObject(), buttonTheme);
        }
        JsonElement inputs = root.get("inputThemes");
        if (inputs != null && inputs.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : inputs.getAsJsonObject().entrySet()) {
                inputThemes.put(entry.getKey(), gson.fromJson(entry.getValue(), InputTheme.class));
            }
        }
        navigationTheme = NavigationTheme.fromJson(root, gson);
    }

    private static int color(JsonObject root, String key, int defaultColor) {
        JsonElement element = root.get(key);
        return element != null && element.isJsonObject() ? ColorParser.jsonToColor(element.getAsJsonObject()) : defaultColor;
    }

    public int getNavBarColor() {
        return navBarColor;
    }

    public int getSearchBackgroundColor() {
        return searchBackgroundColor;
    }

    public int getListHeaderColor() {
        return listHeaderColor;
    }

    public int getListBackgroundColor() {
        return listBackgroundColor;
    }

    public int getListAltBackgroundColor() {
        return listAltBackgroundColor;
    }

    public int getListTextColor() {
        return listTextColor;
    }

    public String getGlobalFont() {
        return globalFont;
    }

    public ButtonTheme getButtonTheme() {
        return buttonTheme;
    }

    /**
     * The input theme of this name, else the default one; never null.
     */
    public InputTheme getInputThemeByName(String name) {
        InputTheme theme = name != null ? inputThemes.get(name) : null;
        if (theme == null) {
            theme = inputThemes.get(DEFAULT_INPUT_THEME);
        }
        if (theme == null) {
            theme = new InputTheme();
            inputThemes.put(DEFAULT_INPUT_THEME, theme);
        }
        return theme;
    }

    public NavigationTheme getNavigationTheme() {
        return navigationTheme;
    }
}
