/*
 * Draws an outlined rectangle between the drag's start point and its latest point, then scales and
 * moves it by the move helper's state. start stores one corner, progress keeps the last reported
 * point, and draw rebuilds the path from the two corners on every frame before transforming it in
 * place. Because the path is rebuilt each time, the transform is never applied twice. Selection
 * bounds read the transformed path left by the most recent draw, grown by the stroke width, and
 * saveInHistory always returns true.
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

public class RectangleTool extends BaseTool implements StrokeWidth, HasColor, Movable {
    private SelectionDrawer selectionDrawer;
    private MoveHelper moveHelper;
	private Paint paint;
	private Path currentPath;

	/**
	 * Corners in touch coordinates; draw does nothing until both are set.
	 */
	private Point firstPoint;
	private Point lastPoint;

	public RectangleTool() {
		init();
	}

	private void init() {
        selectionDrawer = new SelectionDrawer();
        moveHelper = new MoveHelper();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(10f);
		paint.setColor(Color.BLACK);

		currentPath = new Path();
	}

	@Override
	public boolean shouldDraw() {
		return super.shouldDraw() && !moveHelper.isHidden();
	}

	@Override
	public void start(Point first) {
		firstPoint = first;
	}

	@Override
	public void progress(List points) {
		// Only the last point of each batch matters. An empty batch fills lastPoint from
		// firstPoint only when no point was seen yet, so a tap gives a zero-size rectangle rather
		// than nothing.
		if(points.size() > 0) {
			lastPoint = (Point) points.get(points.size() - 1);
		} else if(lastPoint == null) {
			lastPoint = firstPoint;
		}
	}

	@Override
	public void stop() {}

    @Override
    public boolean contains(float x, float y) {
        return getSelectionRect().contains(x, y);
    }

    @Override
	public void draw(Canvas canvas) {
		// Without both corners there is no rectangle, and no selection frame either.
		if(firstPoint == null || lastPoint == null)
			return;

        // The frame uses currentPath as it was left by the previous draw, because the path is
        // reset and rebuilt only after this.
        if(isSelected()) {
            drawSelected(canvas);
        }

		currentPath.reset();
        currentPath.addRect(firstPoint.x, firstPoint.y, lastPoint.x, lastPoint.y, Path.Direction.CCW);

        Matrix matrix = new Matrix();

        RectF bounds = new RectF();
        // Scaling about the centre keeps the rectangle in place: corners (0,0) and (100,40) at
        // scale 0.5 scale about (50,20) to (25,10) and (75,30).
        currentPath.computeBounds(bounds, true);

        matrix.setScale(moveHelper.getScale(), moveHelper.getScale(), bounds.centerX(), bounds.centerY());
        matrix.postTranslate(moveHelper.getOffsetX(), moveHelper.getOffsetY());

        // Transforming in place is fine here because the next draw rebuilds the path from the
        // corners.
        currentPath.transform(matrix);

		canvas.drawPath(currentPath, paint);
	}

    public void drawSelected(Canvas canvas) {
        selectionDrawer.setRect(getSelectionRect());
        selectionDrawer.draw(canvas);
    }

	@Override
	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	@Override
	public float getStrokeWidth() {
		return paint.getStrokeWidth();
	}

	@Override
	public void setColor(int color) {
		paint.setColor(color);
	}

    @Override
    public int getColor() {
        return paint.getColor();
    }

    @Override
    public Point move(Point offset) {
        moveHelper.move(offset);

        return moveHelper.getOffset();
    }

    @Override
    public boolean isHidden() {
        return moveHelper.isHidden();
    }

    @Override
    public void setHidden(boolean hidden) {
        moveHelper.setHidden(hidden);
    }

    @Override
    public boolean isSelected() {
        return moveHelper.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        moveHelper.setSelected(selected);
    }

    @Override
    public float scale(float scale) {
        moveHelper.scale(scale);

        return moveHelper.getScale();
    }

    @Override
    public boolean saveInHistory() {
        return true;
    }

    @Override
    public RectF getSelectionRect() {
        RectF bound = ViewUtils.getPathRect(currentPath);

        // Grows the bounds by the full stroke width on every side, so taps just outside the
        // outline still hit.
        bound.inset(-getStrokeWidth(), -getStrokeWidth());

        return bound;
    }
}
