package com.solrafen.snappii.config.controls;

import com.google.gson.annotations.SerializedName;
import com.solrafen.snappii.config.themes.common.Color;

/**
 * A framed container whose pages ("controlPages") are shown as tabs; Gson reads its tab bar
 * settings straight from the control's JSON.
 */
public class MultiTabControl extends SnappiiButton implements ContainerControl {

    public enum TabMode {
        @SerializedName("text")
        TEXT,
        @SerializedName("icon")
        ICON,
        @SerializedName("iconText")
        ICON_TEXT
    }

    private TabMode tabMode = TabMode.TEXT;
    private double tabHeight = 40;
    private double tabFontSize = 14;
    private String tabFontName = "Verdana";
    private boolean textBold;
    private boolean tintedIcon;
    private boolean tabsVisible = true;
    private Color tabBackgroundDefaultColor = new Color(0xFFEEEEEE);
    private Color tabBackgroundSelectedColor = new Color(0xFFFFFFFF);
    private Color tabContentDefaultColor = new Color(0xFF808080);
    private Color tabContentSelectedColor = new Color(0xFF000000);

    public MultiTabControl() {
        super();
    }

    public TabMode getTabMode() {
        return tabMode != null ? tabMode : TabMode.TEXT;
    }

    public double getTabHeight() {
        return tabHeight;
    }

    public double getTabFontSize() {
        return tabFontSize;
    }

    public String getTabFontName() {
        return tabFontName;
    }

    public boolean isTextBold() {
        return textBold;
    }

    public boolean isTintedIcon() {
        return tintedIcon;
    }

    public boolean isTabsVisible() {
        return tabsVisible;
    }

    public Color getTabBackgroundDefaultColor() {
        return tabBackgroundDefaultColor;
    }

    public Color getTabBackgroundSelectedColor() {
        return tabBackgroundSelectedColor;
    }

    public Color getTabContentDefaultColor() {
        return tabContentDefaultColor;
    }

    public Color getTabContentSelectedColor() {
        return tabContentSelectedColor;
    }
}
