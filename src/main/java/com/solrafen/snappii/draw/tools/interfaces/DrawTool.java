/*
 * A drawing tool's contract: begin at a point, take batches of points, stop or cancel, and paint
 * itself onto a canvas.
 */
package com.solrafen.snappii.draw.tools.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.List;

public interface DrawTool {

    void start(Point startPoint);

    void progress(List<Point> positionList);

    void stop();

    void draw(Canvas canvas);

    boolean shouldDraw();

    boolean saveInHistory();

    void cancel();

}
