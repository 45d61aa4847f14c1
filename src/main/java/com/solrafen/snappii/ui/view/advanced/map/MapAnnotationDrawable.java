/*
 * Draws a filled callout shape sized to the canvas: a rounded rectangle with a triangular pointer,
 * in one paint color. With the default BOTTOM orientation, the canvas is flipped vertically while
 * drawing, so the pointer lands on the top edge. getPadding reserves the arrow height on that same
 * side.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MapAnnotationDrawable extends Drawable {
    private static final int BOTTOM = 1;

    public int arrowHeight = 50;
    public int arrowWidth = 100;
    private int cornerRadius = 20;
    public int orientation = BOTTOM;
    private final Path path = new Path();

    private final Paint paint = new Paint();

    public MapAnnotationDrawable() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public MapAnnotationDrawable(int color, int arrowSize, int cornerRadius) {
        this();
        setColor(color);
        setCornerRadius(cornerRadius);
        serArrowSize(arrowSize);
    }

    private void flipCanvasVersical(Canvas canvas) {
        // Mirrors about the horizontal centre line; applying it twice restores the canvas, which
        // is why draw calls it again after drawing the path.
        canvas.scale(1.0f, -1.0f, canvas.getWidth() / 2, canvas.getHeight() / 2);
    }

    private float[] radius(float radius) {
        // Path.addRoundRect takes an x and a y radius for each of the four corners, hence eight
        // equal values.
        return new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }

    public void draw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        RectF base = new RectF(0, 0, width, height);

        // Shrinks the rectangle by arrowHeight at the bottom to leave room for the pointer.
        base.set(base.left, base.top, base.right, base.bottom - arrowHeight);

        path.reset();

        path.addRoundRect(base, radius(cornerRadius), Path.Direction.CW);
        // The triangle starts half the arrow width left of centre on the rectangle's bottom edge,
        // runs to a tip arrowHeight below centre, then back up.
        path.moveTo(base.centerX() - arrowWidth / 2, base.bottom);
        path.rLineTo(arrowWidth / 2, arrowHeight);
        path.rLineTo(arrowWidth / 2, -arrowHeight);
        path.close();

        if (orientation == BOTTOM) {
            flipCanvasVersical(canvas);
        }

        canvas.drawPath(path, paint);

        if (orientation == BOTTOM) {
            flipCanvasVersical(canvas);
        }
    }

    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public Rect getPadding() {
        // The padding puts the extra arrowHeight on the side where the pointer is drawn, which is
        // the top for BOTTOM, so content stays inside the rounded body.
        return orientation != BOTTOM ?
                new Rect(cornerRadius, cornerRadius, cornerRadius, cornerRadius + arrowHeight) :
                new Rect(cornerRadius, cornerRadius + arrowHeight, cornerRadius, cornerRadius);
    }

    /**
     * Height is the size and width is double it; for example 25 gives a pointer 50 wide and 25
     * tall.
     */
    public void serArrowSize(int size) {
        arrowHeight = size;
        arrowWidth = size * 2;
    }

    public void setAlpha(int alpha) {

    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setColorFilter(ColorFilter cf) {

    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }

    public void setOrientation(int value) {
        orientation = value;
    }
}
