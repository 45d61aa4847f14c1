package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.SnappiiApplication;

/**
 * Gallery cells in as many columns as fit the app's canvas width
 */
public class SAdvancedGalleryGrid extends SAdvancedListView {

    public SAdvancedGalleryGrid(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        int cellWidth = getAdvancedControl().getCellViewWidth();
        double canvasWidth = SnappiiApplication.getConfig().getCanvasSettings().getWidth();
        int columns = cellWidth > 0 ? Math.max(1, (int) (canvasWidth / cellWidth)) : 2;
        return new GridLayoutManager(getContext(), columns);
    }
}
