/*
 * Menu entry holding a title, an icon, a Runnable to run and nested child entries; subMenu starts
 * as an empty list, not null.
 */
package com.solrafen.snappii.ui;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class CustomMenuItem {

    public List<CustomMenuItem> subMenu = new ArrayList<>();

    public String title;
    public Drawable icon;
    public Runnable action;

    public CustomMenuItem() {
    }

    public CustomMenuItem(String aTitle, Runnable aAction) {
        title = aTitle;
        action = aAction;
    }
}
