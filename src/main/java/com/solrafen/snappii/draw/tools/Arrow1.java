/*
 * Line tool that adds an arrowhead at the end point. progress stores the angle of the line, and
 * the drawToCurrentPath hook adds a rotated copy of a V-shaped path at lastPoint. LineTool then
 * applies its scale and offset to the line and the head together.
 */
package com.solrafen.snappii.draw.tools;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

public class Arrow1 extends LineTool {
    protected Path arrowPath;
    private float angle;

    /**
     * Gives the angle in degrees from start to end, in the range 0 to 360, with y negated because
     * screen y grows downward. Start (0,0) and end (10,-10) give atan2(10,10) = 45.
     */
    public static float angleOf(Point start, Point end) {
        double angle = Math.toDegrees(Math.atan2(start.y - end.y, end.x - start.x));
        return (float) (angle < 0 ? 360 + angle : angle);
    }

    /**
     * Rotates the V about its tip at the origin, then moves the tip to lastPoint. Does nothing
     * before there is a last point.
     */
    public void drawArrow(float angle) {
        if (lastPoint != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            matrix.postTranslate(lastPoint.x, lastPoint.y);
            currentPath.addPath(arrowPath, matrix);
        }
    }

    @Override
    void drawToCurrentPath(Path currentPath, Canvas canvas) {
        super.drawToCurrentPath(currentPath, canvas);
        drawArrow(angle);
    }

    @Override
    public void init() {
        super.init();
        // V with its tip at the origin and both arms 50 px toward +y, so it points up the screen
        // before rotation.
        arrowPath = new Path();
        arrowPath.moveTo(-50, 50);
        arrowPath.lineTo(0, 0);
        arrowPath.lineTo(50, 50);
    }

    @Override
    public void progress(List<Point> points) {
        super.progress(points);
        // Converts to a canvas rotation. A line pointing right gives angleOf 0 and an angle of
        // 450, which Matrix treats as a 90 degree clockwise turn that makes the upward V point
        // right. firstPoint must already be set by start.
        angle = 180 - angleOf(firstPoint, lastPoint);
        angle += 270;
    }
}
