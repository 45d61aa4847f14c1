/*
 * Holds the move, scale, selection and hidden state that a drawing tool applies on top of its
 * shape. The offset accumulates through move calls and the scale is multiplied through scale
 * calls.
 */
package com.solrafen.snappii.draw.helpers;

import android.graphics.Point;

public class MoveHelper {
    /**
     * Accumulates in whole pixels because Point holds ints.
     */
    Point offset = new Point();
    float scale = 1;
    boolean selected;
    private boolean hidden;

    public Point getOffset() {
        return offset;
    }

    public float getOffsetX() {
        return offset.x;
    }

    public float getOffsetY() {
        return offset.y;
    }

    public float getScale() {
        return scale;
    }

    /**
     * True only when at least one offset component is nonzero.
     */
    public boolean hasOffset() {
        return offset != null && (getOffsetX() != 0 || getOffsetY() != 0);
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Compound assignment truncates each sum to int. With offset (0,0), move(0.9f, 0.9f) leaves
     * the offset at (0,0).
     */
    public void move(float offsetX, float offsetY) {
        this.offset.x += offsetX;
        this.offset.y += offsetY;
    }

    public void move(Point point) {
        move(point.x, point.y);
    }

    /**
     * Multiplicative: scale(2) followed by scale(0.5f) returns the scale to 1.
     */
    public void scale(float scaleToChange) {
        scale *= scaleToChange;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
