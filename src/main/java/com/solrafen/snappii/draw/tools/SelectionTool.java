/*
 * Picks one visible selectable item under a touch, drags it, and passes color, text size, stroke
 * width and scale changes on to it, keeping enough state to undo and redo those edits. The
 * constructor snapshots the visible SelectableTool items in reverse order, so the last-added item
 * is tested first. start selects the first item hit and deselects the rest, and selectItem copies
 * that item's current properties into both the old and the live fields. progress moves the item by
 * bounded steps and sums them into offset. undo applies the inverse offset, the old properties and
 * the reciprocal scale, while redo applies the totals again.
 */
package com.solrafen.snappii.draw.tools;

import android.graphics.Canvas;
import android.graphics.Point;

import com.solrafen.snappii.draw.tools.interfaces.DrawTool;
import com.solrafen.snappii.draw.tools.interfaces.HasColor;
import com.solrafen.snappii.draw.tools.interfaces.HasText;
import com.solrafen.snappii.draw.tools.interfaces.Movable;
import com.solrafen.snappii.draw.tools.interfaces.Revertable;
import com.solrafen.snappii.draw.tools.interfaces.SelectableTool;
import com.solrafen.snappii.draw.tools.interfaces.StrokeWidth;

import java.util.ArrayList;
import java.util.List;

public class SelectionTool extends BaseTool implements Revertable, HasColor, StrokeWidth, HasText {

    /**
     * Snapshot taken at construction; items added or hidden later are not seen by this tool.
     */
    private final ArrayList<Movable> items;

    /**
     * Per-step limit in pixels on each axis; larger jumps are ignored instead of moving the item.
     */
    private int maxMove;

    /**
     * Running total of every move applied, used by undo and redo.
     */
    private Point offset;

    private int color;
    private int textSize;
    private float strokeWidth;

    /**
     * Product of all scale factors applied since construction.
     */
    private float scale;

    /**
     * Values the selected item had when it was picked, compared against the live fields to detect
     * edits.
     */
    private int oldColor;
    private int oldFontSize;
    private float oldStrokeWidth;

    private Point firstPoint, lastPoint;

    private SelectableTool selectedItem;
    /**
     * True after undo and false after redo.
     */
    private boolean reverted = false;

    public SelectionTool(List items) {
        offset = new Point();
        maxMove = 100;
        scale = 1f;

        this.items = new ArrayList<>();
        // topmost items first
        for(int i=items.size()-1; i >= 0; i--) {
            // Every element must be a DrawTool, and every visible SelectableTool must also be
            // Movable, or the casts here throw ClassCastException.
            DrawTool item = (DrawTool) items.get(i);

            if(item instanceof SelectableTool && !((SelectableTool) item).isHidden()) {
                this.items.add((Movable) item);
            }
        }
    }

    @Override
    public boolean shouldDraw() {
        return true;
    }

    @Override
    public void start(Point first) {
        // Clearing first means a touch on empty space leaves nothing selected, so progress is
        // ignored and saveInHistory returns false.
        selectedItem = null;
        firstPoint = first;

        // Stays true until the first hit. For items A, B, C with only B and C under the point, A
        // and C are deselected and B is selected.
        boolean want = true;

        // only the first item under the point gets selected, all others are deselected
        for(Movable item: items) {
            if(want) {
                want = !item.contains(first.x, first.y);

                item.setSelected(!want);

                if(!want) {
                    selectItem((SelectableTool) item);
                }
            } else {
                item.setSelected(false);
            }
        }
    }

    @Override
    public void progress(List points) {
        if(!(selectedItem instanceof Movable))
            return;

        if(firstPoint == null)
            return;

        // With several points, the step is measured across this batch only: the batch
        // (10,10),(14,13) gives dx 4, dy 3.
        if(points.size() > 1) {
            firstPoint = (Point) points.get(0);
        }

        // An empty list throws here, because get(-1) is out of range.
        lastPoint = (Point) points.get(points.size() - 1);

        int dx = lastPoint.x - firstPoint.x;
        int dy = lastPoint.y - firstPoint.y;

        // A step of 100 or more on either axis is dropped, but firstPoint still advances below, so
        // the next step is measured from the new position.
        if(Math.abs(dx) < maxMove && Math.abs(dy) < maxMove) {
            Movable movable = (Movable) selectedItem;

            movable.move(new Point(dx, dy));

            offset.x += dx;
            offset.y += dy;
        }

        firstPoint = lastPoint;
    }

    @Override
    public void stop() {}

    @Override
    public void draw(Canvas canvas) {}

    @Override
    public void setColor(int color) {
        // The value is stored even with no selection and is compared against oldColor by
        // saveInHistory.
        this.color = color;

        if(selectedItem instanceof HasColor) {
            ((HasColor) selectedItem).setColor(color);
        }
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setTextSize(int value) {
        textSize = value;

        if(selectedItem instanceof HasText) {
            ((HasText) selectedItem).setTextSize(value);
        }
    }

    @Override
    public int getTextSize() {
        return textSize;
    }

    @Override
    public void setStrokeWidth(float width) {
        strokeWidth = width;

        if(selectedItem instanceof StrokeWidth) {
            ((StrokeWidth) selectedItem).setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setScale(float scale) {
        // Factors multiply: 2 then 0.5 gives 1, which saveInHistory treats as no scale change.
        this.scale *= scale;

        if(selectedItem instanceof Movable) {
            ((Movable) selectedItem).scale(scale);
        }
    }

    @Override
    public boolean saveInHistory() {
        if(selectedItem == null)
            return false;

        // Each property is compared only if the selected item has it; any move, a net scale other
        // than 1, or a changed property makes this an entry.
        if(offset.x == 0 && offset.y == 0 && scale == 1f
                && (!(selectedItem instanceof HasColor) || color == oldColor)
                && (!(selectedItem instanceof HasText) || textSize == oldFontSize)
                && (!(selectedItem instanceof StrokeWidth) || strokeWidth == oldStrokeWidth))
            return false;

        return true;
    }

    @Override
    public void undo() {
        // Inverts the totals: an offset of (30,-5) with scale 2 is undone by moving (-30,5) and
        // scaling by 0.5.
        Point offset = new Point(-this.offset.x, -this.offset.y);

        applyState(offset, oldFontSize, oldStrokeWidth, oldColor, 1f / scale);

        reverted = true;
    }

    private void applyState(Point offset, int fontSize, float strokeWidth, int color, float scale) {
        if(selectedItem instanceof Movable) {
            ((Movable) selectedItem).move(offset);
            ((Movable) selectedItem).scale(scale);
        }

        if(selectedItem instanceof HasText) {
            ((HasText) selectedItem).setTextSize(fontSize);
        }

        if(selectedItem instanceof StrokeWidth) {
            ((StrokeWidth) selectedItem).setStrokeWidth(strokeWidth);
        }

        if(selectedItem instanceof HasColor) {
            ((HasColor) selectedItem).setColor(color);
        }
    }

    @Override
    public boolean reverted() {
        return reverted;
    }

    @Override
    public void redo() {
        // The whole drag and scale are applied again as one move and one scale, not step by step.
        applyState(offset, textSize, strokeWidth, color, scale);

        reverted = false;
    }

    /**
     * Old and live values start equal, so properties the user never touches compare as unchanged
     * in saveInHistory.
     */
    private void selectItem(SelectableTool selectedItem) {
        this.selectedItem = selectedItem;

        if(this.selectedItem instanceof HasColor) {
            oldColor = ((HasColor) this.selectedItem).getColor();
            color = oldColor;
        }

        if(this.selectedItem instanceof HasText) {
            oldFontSize = ((HasText) this.selectedItem).getTextSize();
            textSize = oldFontSize;
        }

        if(this.selectedItem instanceof StrokeWidth) {
            oldStrokeWidth = ((StrokeWidth) this.selectedItem).getStrokeWidth();
            strokeWidth = oldStrokeWidth;
        }
    }

    public SelectableTool getSelectedItem() {
        return selectedItem;
    }
}
