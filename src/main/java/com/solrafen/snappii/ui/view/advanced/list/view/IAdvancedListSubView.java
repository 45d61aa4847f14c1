package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.View;

/**
 * The scrolling part of a data source list (list, grid, gallery strip)
 */
public interface IAdvancedListSubView {

    boolean canExpand();

    CellViewAdapter getCellViewAdapter();

    int getFirstVisiblePosition();

    void init();

    void scrollToPosition(int position, int offset);

    void setCellViewAdapter(CellViewAdapter adapter);

    void setClickable(boolean clickable);

    void setEmptyView(View emptyView);

    void setScrollChangedListener(ScrollChangedListener listener);

    interface ScrollChangedListener {
        void scrollChanged(int firstVisible, int coordinateOfFirst, int lastVisible);
    }
}
