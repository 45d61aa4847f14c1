/*
 * Holds the position, size, radius and color of one bar and turns them into a drawable rectangle.
 * The setters only store values, and `update` then rebuilds the shared `RectF` from the current
 * `x`, `y`, `radius` and `height`. `maxHeightPercent` and `color` are fixed at construction, while
 * `startX`, `startY` and `maxHeight` are stored only for callers to read back.
 */
package com.solrafen.snappii.speechtotext;

import android.graphics.RectF;

public final class SpeechBar {

    private final int maxHeightPercent;
    private final int color;

    private int x;

    private int y;

    private int startX;
    private int startY;

    private int height;
    private int maxHeight;

    private int radius;

    /**
     * `getRect` returns this same instance each time, so callers see its new bounds after every
     * `update` call.
     */
    private final RectF rect;

    public SpeechBar(int maxHeightPercent, int color) {
        this.maxHeightPercent = maxHeightPercent;
        this.color = color;
        this.rect = new RectF();
    }

    public final int getColor() {
        return color;
    }

    public final int getHeight() {
        return height;
    }

    public final int getMaxHeight() {
        return maxHeight;
    }

    public final int getMaxHeightPercent() {
        return maxHeightPercent;
    }

    public final int getRadius() {
        return radius;
    }

    public final RectF getRect() {
        return rect;
    }

    public final int getStartX() {
        return startX;
    }

    public final int getStartY() {
        return startY;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setHeight(int value) {
        height = value;
    }

    public final void setMaxHeight(int value) {
        maxHeight = value;
    }

    public final void setRadius(int value) {
        radius = value;
    }

    public final void setStartX(int value) {
        startX = value;
    }

    public final void setStartY(int value) {
        startY = value;
    }

    public final void setX(int value) {
        x = value;
    }

    public final void setY(int value) {
        y = value;
    }

    /**
     * Centers the rectangle on (x, y), 2*radius wide. Integer division halves the height: with
     * x=10, y=50, radius=4, height=21, `height / 2` is 10, giving left 6, top 40, right 14, bottom
     * 60. An odd height therefore draws one pixel shorter.
     */
    public final void update() {
        rect.set((float) (x - radius), (float) (y - height / 2), (float) (x + radius), (float) (y + height / 2));
    }
}
