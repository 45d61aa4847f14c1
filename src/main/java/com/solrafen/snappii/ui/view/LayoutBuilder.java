package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.ViewGroup;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.List;

/**
 * Lays the views of a page's controls out in one view group.
 */
public interface LayoutBuilder {

    interface ViewCreatedListener {
        void onViewCreated(SView view);
    }

    ViewGroup buildLayout(List controls, Context context, DatasourceItem item, boolean editMode,
                          SViewFactory viewFactory, ViewCreatedListener viewCreatedListener);
}
