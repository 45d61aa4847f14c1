package com.solrafen.snappii.utils;

import android.graphics.Color;

import java.util.Random;

/**
 * Chart settings of the config and the colors of chart series.
 */
public class ChartUtils {
    private static final int[] COLORS = {
            0xFF33B5E5, 0xFFAA66CC, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444, 0xFF0099CC, 0xFF9933CC, 0xFF669900, 0xFFFF8800, 0xFFCC0000
    };
    private static final Random RANDOM = new Random();

    /**
     * The series color of a position, from a fixed palette.
     */
    public static int getColor(int position) {
        return COLORS[Math.abs(position) % COLORS.length];
    }

    public static int generateRandomColor() {
        return Color.rgb(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200));
    }

    public enum ChartType {
        LINE, BAR, PIE
    }

    public enum ChartLineType {
        SOLID, DASHED, DOTTED
    }

    public enum ChartMarkerType {
        NONE, SQUARE, CIRCLE, RHOMBUS
    }

    public enum ChartLegendPosition {
        NONE, TOP, BOTTOM, LEFT, RIGHT
    }

    public enum ChartRefresh {
        NONE, AUTO, MANUAL
    }
}
