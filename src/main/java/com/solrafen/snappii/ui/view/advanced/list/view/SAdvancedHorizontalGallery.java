package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gallery cells in one scrolling row
 */
public class SAdvancedHorizontalGallery extends SAdvancedListView {

    public SAdvancedHorizontalGallery(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }
}
