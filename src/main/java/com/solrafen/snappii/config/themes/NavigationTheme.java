/*
 * Holds six packed ARGB colour ints for navigation UI. fromJson reads them through Gson from the
 * "navigationTheme" member of a larger config object. When that member is absent it falls back to
 * a fixed built-in palette built with the setters. The getters only hand back the stored ints, and
 * nothing is validated or converted.
 */
package com.solrafen.snappii.config.themes;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class NavigationTheme {
    /**
     * Each field is an android.graphics.Color style int with alpha in the top byte. A key missing
     * from the JSON object leaves the field at 0, which is fully transparent black.
     */
    private int backgroundColor;
    private int dividerColor;
    private int foregroundColor;
    private int headerColor;
    private int selectBackgroundColor;
    private int selectForegroundColor;

    public static NavigationTheme fromJson(JsonObject jsonObject, Gson gson) {
        String navThemeName = "navigationTheme";
        // Only the absence of the key selects the defaults. A key whose value is present but not a
        // JSON object makes getAsJsonObject throw.
        if (!jsonObject.has(navThemeName)) {
            return makeDefaultNavigationTheme();
        }
        // The fields carry no SerializedName, so Gson matches JSON names to the Java field names
        // here.
        return gson.fromJson(jsonObject.get(navThemeName).getAsJsonObject(), NavigationTheme.class);
    }

    private static NavigationTheme makeDefaultNavigationTheme() {
        NavigationTheme navigationTheme = new NavigationTheme();
        navigationTheme.setBackgroundColor(Color.BLACK);
        navigationTheme.setForegroundColor(Color.GRAY);
        navigationTheme.setSelectBackgroundColor(Color.WHITE);
        navigationTheme.setSelectForegroundColor(Color.BLACK);
        navigationTheme.setDividerColor(Color.BLACK);
        navigationTheme.setHeaderColor(Color.BLACK);
        return navigationTheme;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getHeaderColor() {
        return headerColor;
    }

    public int getSelectBackgroundColor() {
        return selectBackgroundColor;
    }

    public int getSelectForegroundColor() {
        return selectForegroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }

    public void setSelectBackgroundColor(int selectBackgroundColor) {
        this.selectBackgroundColor = selectBackgroundColor;
    }

    public void setSelectForegroundColor(int selectForegroundColor) {
        this.selectForegroundColor = selectForegroundColor;
    }

}
