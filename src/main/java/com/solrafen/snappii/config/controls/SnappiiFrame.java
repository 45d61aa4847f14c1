package com.solrafen.snappii.config.controls;

import java.io.Serializable;

/**
 * Position and size of a control on the config's canvas, in canvas points.
 */
public class SnappiiFrame implements Serializable {

    private double top;
    private double left;
    private double width;
    private double height;

    public SnappiiFrame(double top, double left, double width, double height) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
    }

    public double getTop() {
        return top;
    }

    public double getLeft() {
        return left;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "SnappiiFrame(" + top + ", " + left + ", " + width + ", " + height + ")";
    }
}
