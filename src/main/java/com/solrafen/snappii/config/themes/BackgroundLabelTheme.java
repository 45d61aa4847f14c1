package com.solrafen.snappii.config.themes;

import com.google.gson.annotations.SerializedName;
import com.solrafen.snappii.config.themes.common.BackgroundType;
import com.solrafen.snappii.config.themes.common.Border;
import com.solrafen.snappii.config.themes.common.Color;
import com.solrafen.snappii.config.themes.common.CornerRadius;
import com.solrafen.snappii.config.themes.common.Image;

/**
 * The background of an advanced label ("backgroundLabelTheme"), read by Gson: a color or an image,
 * a border and rounded corners.
 */
public class BackgroundLabelTheme {

    @SerializedName("backgroundType")
    private BackgroundType backgroundType = BackgroundType.COLOR;
    @SerializedName("backgroundColor")
    private Color backgroundColor = new Color(0);
    @SerializedName("backgroundImage")
    private Image backgroundImage;
    @SerializedName("border")
    private Border border;
    @SerializedName("cornerRadius")
    private CornerRadius cornerRadius;

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public Border getBorder() {
        return border;
    }

    public CornerRadius getCornerRadius() {
        return cornerRadius;
    }
}
