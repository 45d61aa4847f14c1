package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;

/**
 * The user's saved payment cards
 */
public class SAdvancedCardListView extends SAdvancedListView {

    public SAdvancedCardListView(Context context) {
        super(context);
    }
}
