/*
 * Undoable eraser that hides, rather than removes, a visible selectable tool under the touch. The
 * candidate list is captured once at construction. start hides the first candidate hit, and undo
 * and redo toggle that tool's hidden flag and the reverted state.
 */
package com.solrafen.snappii.draw.tools;

import android.graphics.Canvas;
import android.graphics.Point;

import com.solrafen.snappii.draw.tools.interfaces.DrawTool;
import com.solrafen.snappii.draw.tools.interfaces.Movable;
import com.solrafen.snappii.draw.tools.interfaces.Revertable;
import com.solrafen.snappii.draw.tools.interfaces.SelectableTool;

import java.util.ArrayList;
import java.util.List;

public class EraseTool extends BaseTool implements Revertable {
    private final ArrayList<Movable> items = new ArrayList<Movable>();
    boolean reverted = false;
    private SelectableTool selectedItem;

    /**
     * Stores candidates in reverse list order, so the items added last are tested first. Every
     * SelectableTool taken here must also be Movable, or the cast throws.
     */
    public EraseTool(List<DrawTool> items) {
        // from last to first
        for (int i = items.size() - 1; i >= 0; i--) {
            DrawTool item = items.get(i);
            if (item instanceof SelectableTool && !((SelectableTool) item).isHidden()) {
                this.items.add((Movable) item);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
    }

    public void hideItem(SelectableTool item) {
        item.setHidden(true);
        selectedItem = item;
    }

    @Override
    public void progress(List<Point> goodPoints) {
    }

    /**
     * Needs selectedItem to be set, which holds only after a start that hit something.
     */
    public void redo() {
        selectedItem.setHidden(true);
        reverted = false;
    }

    public boolean reverted() {
        return reverted;
    }

    /**
     * Recorded in history only when a touch actually hid a tool.
     */
    public boolean saveInHistory() {
        return selectedItem != null;
    }

    public boolean shouldDraw() {
        return false;
    }

    @Override
    public void start(Point firstPoint) {
        // Cleared first so that a touch that misses leaves nothing to save.
        selectedItem = null;
        // The break means at most one tool is hidden per touch.
        for (Movable item : items) {
            if (item.contains(firstPoint.x, firstPoint.y)) {
                hideItem((SelectableTool) item);
                break;
            }
        }
    }

    public void stop() {

    }

    /**
     * Like redo, this needs a previous start that hid a tool.
     */
    public void undo() {
        selectedItem.setHidden(false);
        reverted = true;
    }
}
