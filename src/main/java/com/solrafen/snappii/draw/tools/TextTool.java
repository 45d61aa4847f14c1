/*
 * Renders a possibly multi-line string along a baseline running from the touch start point to the
 * last drag point, shifted by the move helper's offset. Text size is kept in points, converted to
 * pixels, and multiplied by the helper's scale whenever the size or the scale changes. draw places
 * each line on the same baseline moved down one line height per line, and getSelectionRect
 * measures the same lines to build a box anchored at the start point. Text that is empty is not
 * saved in history.
 */
package com.solrafen.snappii.draw.tools;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;

import com.solrafen.snappii.draw.helpers.MoveHelper;
import com.solrafen.snappii.draw.helpers.SelectionDrawer;
import com.solrafen.snappii.draw.tools.interfaces.HasColor;
import com.solrafen.snappii.draw.tools.interfaces.HasText;
import com.solrafen.snappii.draw.tools.interfaces.Movable;

import java.util.List;

public class TextTool extends BaseTool implements HasColor, HasText, Movable {
	private Paint paint;
	private Path currentPath;
	/**
	 * Shown until setText replaces it.
	 */
	private String text = "Test";

	private Point firstPoint;
	private Point lastPoint;

	/**
	 * Size in points, before scaling; the pixel size lives in paint.
	 */
	private int textSize = 13;
    private SelectionDrawer selectionDrawer;
    private MoveHelper moveHelper;

	public TextTool() {
		init();
	}

    /**
     * Converts points, at 1/72 inch each, using the system display metrics; at 320 dpi, 13 pt
     * comes to about 57.8 px.
     */
    public static float getPixelTextSize(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, value, Resources.getSystem().getDisplayMetrics());
    }

	private void init() {
        moveHelper = new MoveHelper();
        selectionDrawer = new SelectionDrawer();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		// FILL gives solid glyphs; text drawing ignores the stroke settings.
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.BLACK);
        paint.setTextSize(getPixelTextSize(textSize));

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
		if(firstPoint == null || lastPoint == null)
			return;

        if(isSelected()) {
            drawSelected(canvas);
        }

		// The baseline is rebuilt from the corners on each draw; offset moves the path, while
		// scale affects only the font size.
		currentPath.reset();
		currentPath.moveTo(firstPoint.x, firstPoint.y);
		currentPath.lineTo(lastPoint.x, lastPoint.y);
        currentPath.offset(moveHelper.getOffsetX(), moveHelper.getOffsetY());

		// Java's split drops trailing empty strings, so a final newline adds no extra line.
		String[] lines = text.split("\n");

		for(String line: lines) {
			canvas.drawTextOnPath(line, currentPath, 0, 0, paint);

			// descent minus a negative ascent is one line height at the current pixel size: ascent
			// -45 and descent 12 step down 57.
			currentPath.offset(0, paint.descent() - paint.ascent());
		}
	}

    public void drawSelected(Canvas canvas) {
        RectF bound = getSelectionRect();

        selectionDrawer.setRect(bound);
        selectionDrawer.draw(canvas);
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
    public void setTextSize(int value) {
        textSize = value;
        float pixel = getPixelTextSize(value);

        // Reapplies the current scale, so a text scaled by 2 stays twice the newly chosen size.
        paint.setTextSize(pixel * moveHelper.getScale());
    }

    @Override
    public int getTextSize() {
        return textSize;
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
        // Recomputed from the unscaled point size every time, so repeated scaling never compounds.
        paint.setTextSize(getPixelTextSize(textSize) * moveHelper.getScale());

        return moveHelper.getScale();
    }

    @Override
    public boolean saveInHistory() {
        // A null or empty text leaves no history entry.
        return !TextUtils.isEmpty(text);
    }

    @Override
    public RectF getSelectionRect() {
        String[] lines = text.split("\n");
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        float widthText = 0;
        float heightText = 0;

        for(String line: lines) {
            float width = paint.measureText(line);
            widthText = Math.max(width, widthText);

            heightText += paint.descent() - paint.ascent();
        }

        // Requires firstPoint, so calling this before start throws. The box ignores lastPoint and
        // the slope of the baseline: its top is fontMetrics.top above the first baseline. Start
        // (100,200), top -50 and two lines of widths 120 and 80 and height 57 give
        // (100,150,220,314).
        RectF bound = new RectF(firstPoint.x, firstPoint.y + fontMetrics.top, firstPoint.x + widthText, firstPoint.y + heightText);

        bound.offset(moveHelper.getOffsetX(), moveHelper.getOffsetY());

        return bound;
    }

    public void setText(String value) {
        this.text = value;
    }
}
