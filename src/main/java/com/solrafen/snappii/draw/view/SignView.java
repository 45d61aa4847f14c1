/*
 * A drawing surface that replays a list of drawing tools onto an offscreen bitmap and shows that
 * bitmap inside a border. Touch input enters through drawStart, onDrawProgress and drawStop, which
 * create the tool for the chosen id, feed it points and on stop store it in history. Undo and redo
 * only move undoCount, which splits history into active entries and a redo tail. Most changes end
 * in redrawCanvas, which repaints the background, brings Revertable entries in line with
 * undoCount, draws the active entries and then the tool in progress. A Listener is told about
 * selection, movement, stroke starts and history state.
 */
package com.solrafen.snappii.draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.solrafen.draw.R;
import com.solrafen.snappii.draw.tools.Arrow1;
import com.solrafen.snappii.draw.tools.Arrow2;
import com.solrafen.snappii.draw.tools.BaseTool;
import com.solrafen.snappii.draw.tools.EllipseTool;
import com.solrafen.snappii.draw.tools.EraseTool;
import com.solrafen.snappii.draw.tools.LineTool;
import com.solrafen.snappii.draw.tools.PencilTool;
import com.solrafen.snappii.draw.tools.RectangleTool;
import com.solrafen.snappii.draw.tools.SelectionTool;
import com.solrafen.snappii.draw.tools.TextTool;
import com.solrafen.snappii.draw.tools.interfaces.DrawTool;
import com.solrafen.snappii.draw.tools.interfaces.HasColor;
import com.solrafen.snappii.draw.tools.interfaces.HasText;
import com.solrafen.snappii.draw.tools.interfaces.Revertable;
import com.solrafen.snappii.draw.tools.interfaces.SelectableTool;
import com.solrafen.snappii.draw.tools.interfaces.StrokeWidth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignView extends View {
    private static final String TAG = "SignView";

    /**
     * Current color, font size and stroke width, copied into each new tool and pushed into the
     * active tool when changed.
     */
    private int color;
    private int fontSize;
    private float strokeWidth;
    /**
     * Page fill color; zero means the background is cleared to transparent rather than filled.
     */
    private int pageColor;

    public interface Listener {
        public void onObjectSelect(SelectableTool selectableTool);

        public boolean beforeStartDraw(DrawTool drawTool, Point startPoint);

        public void onObjectMoved(SelectableTool selectedObject);

        public void historyChanged(boolean hasNext, boolean hasPrevious);
    }

    /**
     * Background image from setBitmap, scaled over the whole drawing bitmap on each redraw.
     */
    private Bitmap initialBitmap;
    /**
     * Offscreen bitmap sized to the view, recreated on every nonzero size change; onDraw copies it
     * to the screen.
     */
    private Bitmap bitmap;
    private Canvas backgroundCanvas;
    private Rect canvasRect;

    private Paint borderPaint;
    private int borderWidth;
    private Paint bitmapPaint;
    private Paint backgroudPaint;

    private Listener listener;

    /**
     * Every stored tool in order; the last undoCount entries are the undone ones that redo can
     * bring back.
     */
    private ArrayList<DrawTool> history;

    private int borderColor = 0xFF888888;
    private DrawTool activeTool;

    /**
     * Stroke states: progress and stop are only honoured after a start, and stop moves to
     * STATE_STOP_DRAW so a second stop is ignored.
     */
    private static final int STATE_START_DRAW = 1;
    private static final int STATE_IN_PROGRESS = 2;
    private static final int STATE_STOP_DRAW = 3;

    /**
     * Number of history entries undone, kept between zero and the history size by undo and redo.
     */
    private int undoCount = 0;
    private int state;
    /**
     * Tool id chosen by setTool; createDrawingTool maps it to a tool type.
     */
    private int toolId;
    /**
     * Item picked by the last selection start; unselecting clears its flag but keeps the
     * reference.
     */
    private SelectableTool selectedObject;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        init();
    }

    /**
     * Starts the text one text height below the given point and ends it a view width to the right,
     * then stores it at once without going through the stroke states.
     */
    public void addText(Point position, TextTool tool) {
        final int textSize = (int) TextTool.getPixelTextSize(fontSize);
        tool.start(new Point(position.x, position.y + textSize));
        tool.progress(Collections.singletonList(new Point(position.x + getWidth(), position.y + textSize)));
        tool.stop();
        activeTool = null;
        if (tool.saveInHistory()) {
            addToHistory(tool);
            redrawCanvas();
            onHistoryChanged();

        }
    }

    private void addToHistory(DrawTool tool) {
        // Storing a tool that is already present, such as a SelectionTool saved again after
        // scaling, still leaves a single entry.
        if (!history.contains(tool)) {
            history.add(tool);
        }
    }

    private void clearAll() {
        if (bitmap != null && backgroundCanvas != null) {
            drawBackgroundColor();
        }
        redrawCanvas();
    }

    private void clearRedoList() {
        int size = history.size();
        // Removes the undone tail. Example: five entries with undoCount 2 drop entries 3 and 4,
        // leaving three.
        List<DrawTool> list = history.subList(size - undoCount, size);
        list.clear();
        undoCount = 0;
    }

    private DrawTool createDrawingTool(int toolId) {
        BaseTool tool;
        // Ids map to tool types as listed, and any other id, including zero, yields a PencilTool.
        // Selection and erase tools receive only the active history, so they act on entries that
        // are not undone.
        switch (toolId) {
            case 6:
                tool = new EllipseTool();
                break;
            case 2:
                tool = new RectangleTool();
                break;
            case 7:
                tool = new TextTool();
                break;
            case 1:
                tool = new LineTool();
                break;
            case 8:
                tool = new SelectionTool(getCurrentHistory());
                break;
            case 9:
                tool = new EraseTool(getCurrentHistory());
                break;
            case 4:
                tool = new Arrow1();
                break;
            case 5:
                tool = new Arrow2();
                break;
            default:
                tool = new PencilTool();
        }
        // Only tools implementing each capability interface receive the matching current setting.
        if (tool instanceof HasColor) {
            ((HasColor) tool).setColor(color);
        }
        if (tool instanceof StrokeWidth) {
            ((StrokeWidth) tool).setStrokeWidth(strokeWidth);
        }
        if (tool instanceof HasText) {
            ((HasText) tool).setTextSize(fontSize);
        }
        return tool;
    }

    private void drawBackgroundColor() {
        if (pageColor == 0) {
            backgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            backgroundCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), backgroudPaint);
        }
    }

    private void drawBackgroundImage() {
        if (backgroundCanvas != null && bitmap != null) {
            if (initialBitmap != null) {
                // The whole image is scaled to the whole bitmap, so a different aspect ratio is
                // stretched.
                Rect sourceRect = new Rect(0, 0, initialBitmap.getWidth(), initialBitmap.getHeight());
                RectF destRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                backgroundCanvas.drawBitmap(initialBitmap, sourceRect, destRect, bitmapPaint);
            } else {
                drawBackgroundColor();
            }
        }
    }

    private boolean drawProgress(List<Point> positionList) {
        // Points that arrive before a start or after a stop are dropped, and false is returned.
        if (state != STATE_START_DRAW && state != STATE_IN_PROGRESS) {
            return false;
        }
        state = STATE_IN_PROGRESS;
        if (activeTool != null) {
            activeTool.progress(positionList);
            // Selection moves are reported with the item captured at the start of the stroke.
            if (activeTool instanceof SelectionTool) {
                if (listener != null) {
                    listener.onObjectMoved(selectedObject);
                }
            }
        }
        redrawCanvas();
        return true;
    }

    /**
     * List of current elements for history operations
     */
    private List<DrawTool> getCurrentHistory() {
        // A view over the active entries only: five entries with undoCount 2 yield indices 0 to 2.
        return history.subList(0, history.size() - undoCount);
    }

    public void init() {
        borderWidth = getResources().getDimensionPixelSize(R.dimen.sign_view_border_size);
        // The border is never thinner than two pixels, whatever the dimension resource gives.
        borderWidth = Math.max(2, borderWidth);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        backgroudPaint = new Paint();
        backgroudPaint.setStyle(Paint.Style.FILL);
        backgroudPaint.setColor(pageColor);
        history = new ArrayList<DrawTool>();
    }

    private void initDrawing() {
        Log.d(TAG, "Sign view layout start");
        // Needs a nonzero width and height, which onSizeChanged checks before calling here.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        backgroundCanvas = new Canvas(bitmap);
        backgroundCanvas.drawColor(Color.TRANSPARENT);
        bitmapPaint = new Paint();
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        // The border is drawn after the bitmap, so strokes never cover it; canvasRect is set in
        // onSizeChanged.
        canvas.drawRect(canvasRect, borderPaint);
    }

    public boolean onDrawProgress(MotionEvent ev, DrawView.SignViewPositionMapper mapper) {
        // Coordinates come from the pointer that triggered the event, batched historical samples
        // oldest first and the current position last, all mapped into this view's space.
        int index = MotionEventCompat.getActionIndex(ev);
        int size = ev.getHistorySize();
        List<Point> cursorHistoryList = new ArrayList<Point>();
        for (int i = 0; i < size; i++) {
            int x = (int) ev.getHistoricalX(index, i);
            int y = (int) ev.getHistoricalY(index, i);
            cursorHistoryList.add(mapper.toSignView(new Point(x, y)));
        }

        cursorHistoryList.add(mapper.toSignView(new Point((int) ev.getX(index), (int) ev.getY(index))));
        return drawProgress(cursorHistoryList);
    }

    private void onHistoryChanged() {
        if (listener != null) {
            // The first flag is true while any active entry remains to undo, the second while
            // undone entries remain to redo.
            listener.historyChanged(undoCount < history.size(), undoCount > 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, since a bitmap cannot be created with them.
        if (0 < w && 0 < h) {
            canvasRect = new Rect(0, 0, w, h);
            // Each resize builds a new bitmap; clearAll then replays history onto it and setBitmap
            // paints the stored image.
            initDrawing();
            clearAll();
            Log.d(TAG, "Sign view layout finish");
            setBitmap(initialBitmap);
        }
    }

    public void setTool(int id) {
        this.toolId = id;
        // The new id takes effect only at the next drawStart.
        unselectSelectedElement();
    }

    public void clearTool() {
        if (activeTool != null) {
            // Discards the stroke in progress without storing it.
            activeTool.cancel();
            activeTool = null;
            redrawCanvas();
        }
    }

    public void elementScaleProgress(float scale) {
        if (activeTool instanceof SelectionTool) {
            ((SelectionTool) activeTool).setScale(scale);
            redrawCanvas();
        }
    }

    public void deleteTool(SelectableTool tool) {
        if (tool != null) {
            // Deletion is itself a history entry, so undo restores the item.
            EraseTool erase = new EraseTool(getCurrentHistory());
            erase.hideItem(tool);
            addToHistory(erase);
            onHistoryChanged();
            redrawCanvas();
        }
    }

    public void elementScaleFinish() {
        if (activeTool != null) {
            // Stores the scaled selection; addToHistory keeps it from being added twice.
            saveActiveToolToHistory();
        }
    }

    public boolean drawStart(Point startPoint) {
        // Starting any stroke discards the redo tail.
        clearRedoList();
        activeTool = createDrawingTool(toolId);
        // The listener may consume the start by returning true
        final boolean allowStart = listener == null || !listener.beforeStartDraw(activeTool, startPoint);
        // A consumed start leaves the tool created but not started and the state unchanged; true
        // is returned either way.
        if (allowStart) {
            state = STATE_START_DRAW;
            activeTool.start(startPoint);
            if (activeTool instanceof SelectionTool) {
                selectedObject = ((SelectionTool) activeTool).getSelectedItem();
                if (listener != null) {
                    listener.onObjectSelect(selectedObject);
                }
            }
            redrawCanvas();
        }
        return true;
    }

    public boolean drawStop() {
        if (state == STATE_START_DRAW || state == STATE_IN_PROGRESS) {
            state = STATE_STOP_DRAW;
            if (activeTool != null) {
                saveActiveToolToHistory();
            }
            // A selection tool stays active after stop so later scale calls can act on it; other
            // tools are dropped and the canvas is repainted without them.
            if (!(activeTool instanceof SelectionTool)) {
                activeTool = null;
                redrawCanvas();
            }
            return true;
        }
        return false;
    }

    private void saveActiveToolToHistory() {
        activeTool.stop();
        // Tools that report false from saveInHistory are stopped but not stored.
        if (activeTool.saveInHistory()) {
            addToHistory(activeTool);
            onHistoryChanged();
            redrawCanvas();
        }
    }

    private void unselectSelectedElement() {
        if (selectedObject != null) {
            selectedObject.setSelected(false);
            redrawCanvas();
        }

    }

    public void undo() {
        unselectSelectedElement();
        // Clamped to the history size: past it nothing is redrawn, though listeners are still
        // notified. Example: with three entries, a fourth undo puts undoCount back to 3.
        undoCount++;
        int size = history.size();
        if (undoCount > size) {
            undoCount = size;
        } else {
            redrawCanvas();
        }
        onHistoryChanged();
    }

    public void redo() {
        unselectSelectedElement();
        // Clamped at zero, so a redo with nothing undone only repeats the notification.
        undoCount--;
        if (undoCount < 0) {
            undoCount = 0;
        } else {
            redrawCanvas();
        }
        onHistoryChanged();
    }

    public void redrawCanvas() {
        drawBackgroundImage();
        int size = history.size();
        if (size > 0) {
            // steps is the number of active entries. Example: four entries with undoCount 1 give
            // steps 3, so entry 3 is undone and entries 0 to 2 are redone if reverted.
            int steps = size - undoCount;
            Log.d(TAG, "redrawCanvas: steps=" + steps);
            // Undo
            int index = size - 1;
            // Walks from newest to oldest, so the effects of later entries are reverted before
            // those of earlier ones.
            while (index >= 0) {
                DrawTool tool = history.get(index);
                // A Revertable entry changes only when its reverted flag differs from what
                // undoCount requires, so repeated redraws leave it as it is.
                if (tool instanceof Revertable) {
                    Revertable revertable = (Revertable) tool;
                    boolean reverted = revertable.reverted();
                    if (index >= steps) {
                        if (!reverted) {
                            revertable.undo();
                        }
                    } else {
                        if (reverted) {
                            revertable.redo();
                        }
                    }
                }
                index--;
            }
            // Draw objects
            for (index = 0; index < steps; index++) {
                DrawTool tool = history.get(index);
                if (!(tool instanceof SelectionTool)) {
                    continue;
                }
                tool.draw(backgroundCanvas);
            }
            for (index = 0; index < steps; index++) {
                DrawTool tool = history.get(index);
                if (tool instanceof SelectionTool) {
                    continue;
                }
                // An entry can decline to draw through shouldDraw.
                if (tool.shouldDraw()) {
                    tool.draw(backgroundCanvas);
                }
            }
        }
        if (activeTool != null) {
            // The stroke in progress goes on top of everything stored.
            activeTool.draw(backgroundCanvas);
        }
        invalidate();
    }

    /**
     * Set background image
     *
     * @param bmp Bitmap background image
     */
    public void setBitmap(Bitmap bmp) {
        initialBitmap = bmp;
        // Before the first size change the image is only stored; onSizeChanged draws it later.
        if (bmp != null && bitmap != null && backgroundCanvas != null) {
            drawBackgroundImage();
            invalidate();
        }
    }

    /**
     * @return copy of the drawn Bitmap image
     */
    public Bitmap getBitmap() {
        // Clears the selection flag and repaints, so the copy comes from a fresh redraw.
        unselectSelectedElement();
        redrawCanvas();
        return bitmap != null ? Bitmap.createBitmap(bitmap) : null;
    }

    public void setColor(int newColor) {
        color = newColor;
        if (activeTool instanceof HasColor) {
            ((HasColor) activeTool).setColor(color);
            redrawCanvas();
        }
    }

    /**
     * @return int color
     */
    public int getColor() {
        return color;
    }

    public void setStrokeWidth(float newWidth) {
        strokeWidth = newWidth;
        if (activeTool instanceof StrokeWidth) {
            ((StrokeWidth) activeTool).setStrokeWidth(strokeWidth);
            redrawCanvas();
        }
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setFontSize(int newSize) {
        fontSize = newSize;
        if (activeTool instanceof HasText) {
            ((HasText) activeTool).setTextSize(fontSize);
            redrawCanvas();
        }
    }

    public void setPageColor(int newColor) {
        // Only affects later background draws; nothing is repainted here.
        pageColor = newColor;
        backgroudPaint.setColor(pageColor);
    }

    public int getPageColor() {
        return pageColor;
    }

    public void clear() {
        history.clear();
        undoCount = 0;
        activeTool = null;
        clearAll();
        onHistoryChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean getHasChanges() {
        if (history.isEmpty()) {
            return false;
        }
        // Counts visible selectable items among the active entries, and entries that are not
        // SelectableTool never count. Example: three entries with undoCount 1 start at index 1, so
        // only entries 0 and 1 are checked.
        int index = history.size();
        if (index <= undoCount) {
            return false;
        }
        int notHiddenItemsCount = 0;
        index -= undoCount + 1;
        while (index >= 0) {
            DrawTool tool = history.get(index);
            if (tool instanceof SelectableTool && !((SelectableTool) tool).isHidden()) {
                notHiddenItemsCount++;
            }
            index--;
        }
        return notHiddenItemsCount != 0;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        // Takes effect at the next onDraw, since nothing is invalidated here.
        borderPaint.setColor(borderColor);
    }
}
