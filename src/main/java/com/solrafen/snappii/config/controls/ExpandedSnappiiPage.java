package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.themes.common.Color;

/**
 * A page of a multi-tab control: it has an id, a tab icon and background color, and a formula that
 * shows or hides the tab.
 */
public class ExpandedSnappiiPage extends SnappiiPage {

    private String pageId = "";
    private Color backgroundColor;
    private String icon;
    private Formula showingFormula;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Formula getShowingFormula() {
        return showingFormula;
    }

    public void setShowingFormula(Formula showingFormula) {
        this.showingFormula = showingFormula;
    }
}
