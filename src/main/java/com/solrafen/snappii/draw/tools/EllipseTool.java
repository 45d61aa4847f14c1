/*
 * Drawing tool for an ellipse inscribed in the rectangle spanned by the start point and the latest
 * touch point. start sets one corner and progress updates the opposite corner. draw rebuilds the
 * path each time, scales it about its own center by the MoveHelper scale, then shifts it by the
 * accumulated offset. Hit testing and the selection frame use the path bounds from the last
 * completed draw, widened by the stroke width.
 */
package com.solrafen.snappii.draw.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.solrafen.snappii.draw.ViewUtils;
import com.solrafen.snappii.draw.helpers.MoveHelper;
import com.solrafen.snappii.draw.helpers.SelectionDrawer;
import com.solrafen.snappii.draw.tools.interfaces.HasColor;
import com.solrafen.snappii.draw.tools.interfaces.Movable;
import com.solrafen.snappii.draw.tools.interfaces.StrokeWidth;

import java.util.List;

public class EllipseTool extends BaseTool implements StrokeWidth, HasColor, Movable {
    /**
     * Carries this tool's offset, scale, selection and hidden state.
     */
    private MoveHelper moveHelper;

    private Point firstPoint;
    private Point lastPoint;
    private Path currentPath;
    private Paint paint;

    private SelectionDrawer selectionDrawer;

    public EllipseTool() {
        init();
    }

    private void init() {
        moveHelper = new MoveHelper();
        selectionDrawer = new SelectionDrawer();

        // Default stroke is 10 px, black, with round joins and caps.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
        paint.setColor(Color.BLACK);

        currentPath = new Path();
    }


    public boolean contains(float x, float y) {
        return getSelectionRect().contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until start has set a corner and progress has set the other one.
        if (firstPoint == null || lastPoint == null) {
            return;
        }
        // Runs before the path is reset, so the frame uses the path from the previous draw.
        if (isSelected()) {
            drawSelected(canvas);
        }
        currentPath.reset();
        currentPath.addOval(new RectF(firstPoint.x, firstPoint.y, lastPoint.x, lastPoint.y), Path.Direction.CCW);
        Matrix matrix = new Matrix();
        RectF rect = new RectF();
        currentPath.computeBounds(rect, true);
        // Scales about the center of the unscaled oval so it grows in place. With scale 2, bounds
        // (0,0)-(100,50) become (-50,-25)-(150,75), and the offset is then added.
        matrix.setScale(moveHelper.getScale(), moveHelper.getScale(), rect.centerX(), rect.centerY());
        matrix.postTranslate(moveHelper.getOffsetX(), moveHelper.getOffsetY());
        currentPath.transform(matrix);
        canvas.drawPath(currentPath, paint);
    }

    public void drawSelected(Canvas canvas) {
        selectionDrawer.setRect(getSelectionRect());
        selectionDrawer.draw(canvas);
    }

    public int getColor() {
        return paint.getColor();
    }

    /**
     * A negative inset grows each side by the stroke width. Bounds (0,0,100,50) with width 10
     * become (-10,-10,110,60).
     */
    public RectF getSelectionRect() {
        RectF rect = ViewUtils.getPathRect(currentPath);
        float strokeWidth = getStrokeWidth();
        rect.inset(-strokeWidth, -strokeWidth);
        return rect;
    }

    public float getStrokeWidth() {
        return paint.getStrokeWidth();
    }

    public boolean isHidden() {
        return moveHelper.isHidden();
    }

    public boolean isSelected() {
        return moveHelper.isSelected();
    }

    /**
     * Returns the helper's own offset Point, which later moves keep updating.
     */
    public Point move(Point point) {
        moveHelper.move(point);
        return moveHelper.getOffset();
    }

    /**
     * The latest point in the batch becomes the opposite corner. An empty batch only has effect
     * before that corner exists, where it sets lastPoint to firstPoint.
     */
    public void progress(List<Point> goodPoints) {
        Point point;
        if (goodPoints.size() > 0) {
            point = goodPoints.get(goodPoints.size() - 1);
        } else {
            if (lastPoint != null) {
                return;
            }
            point = firstPoint;
        }
        lastPoint = point;
    }

    public boolean saveInHistory() {
        return true;
    }

    /**
     * Returns the cumulative scale after this change.
     */
    public float scale(float scaleToChange) {
        moveHelper.scale(scaleToChange);
        return moveHelper.getScale();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setHidden(boolean hidden) {
        moveHelper.setHidden(hidden);
    }

    public void setSelected(boolean selected) {
        moveHelper.setSelected(selected);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /**
     * Hidden tools are excluded from drawing on top of the base class condition.
     */
    public boolean shouldDraw() {
        return super.shouldDraw() && !moveHelper.isHidden();
    }

    public void start(Point firstPoint) {
        this.firstPoint = firstPoint;
    }

    public void stop() {

    }
}
