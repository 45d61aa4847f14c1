package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;

/**
 * The reports saved from form submissions
 */
public class SFormReportListView extends SAdvancedListView {

    public SFormReportListView(Context context) {
        super(context);
    }
}
