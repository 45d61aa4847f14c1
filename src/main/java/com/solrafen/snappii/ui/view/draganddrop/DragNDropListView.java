package com.solrafen.snappii.ui.view.draganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose items are reordered by dragging: a long press picks an item up, and where the finger is lifted the
 * item is dropped.
 */
public class DragNDropListView extends ListView {
    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragListener dragListener;
    private int startPosition = INVALID_POSITION;
    private View dragView;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            startPosition = position;
            dragView = view;
            if (dragListener != null) {
                dragListener.onStartDrag(view);
            }
            return true;
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (startPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (dragListener != null) {
                    dragListener.onDrag(x, y, this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int endPosition = pointToPosition(x, y);
                if (dragListener != null) {
                    dragListener.onStopDrag(dragView);
                }
                if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null
                        && endPosition != INVALID_POSITION && endPosition != startPosition) {
                    dropListener.onDrop(startPosition, endPosition);
                }
                startPosition = INVALID_POSITION;
                dragView = null;
                break;
            default:
                break;
        }
        return true;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }
}
