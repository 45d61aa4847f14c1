package com.solrafen.snappii.config.themes;

import com.google.gson.annotations.SerializedName;
import com.solrafen.snappii.config.themes.common.Border;
import com.solrafen.snappii.config.themes.common.Color;
import com.solrafen.snappii.config.themes.common.CornerRadius;

/**
 * How text inputs look, read by Gson from the app theme's "inputThemes" (by name): font, padding,
 * background color, border and corners.
 */
public class InputTheme {

    public static class Font {
        @SerializedName("size")
        private float size = 14;
        @SerializedName("color")
        private Color color = new Color(0xFF000000);

        public float getSize() {
            return size;
        }

        public Color getColor() {
            return color;
        }
    }

    public static class Padding {
        @SerializedName("left")
        private int left = 6;
        @SerializedName("top")
        private int top = 4;
        @SerializedName("right")
        private int right = 6;
        @SerializedName("bottom")
        private int bottom = 4;

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }
    }

    @SerializedName("font")
    private Font font = new Font();
    @SerializedName("padding")
    private Padding padding = new Padding();
    @SerializedName("backgroundColor")
    private Color backgroundColor = new Color(0xFFFFFFFF);
    @SerializedName("border")
    private Border border;
    @SerializedName("cornerRadius")
    private CornerRadius cornerRadius;

    public Font getFont() {
        return font != null ? font : new Font();
    }

    public Padding getPadding() {
        return padding != null ? padding : new Padding();
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Border getBorder() {
        return border;
    }

    public CornerRadius getCornerRadius() {
        return cornerRadius;
    }
}
