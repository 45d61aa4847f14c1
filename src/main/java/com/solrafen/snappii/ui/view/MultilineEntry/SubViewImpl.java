package com.solrafen.snappii.ui.view.MultilineEntry;

import android.view.View;

/**
 * The view that lists the rows of a multiline entry, filled from an {@link ItemAdapter}.
 */
public interface SubViewImpl {
    void setAdapter(ItemAdapter adapter);

    View getView();

    void setVisibility(int visibility);
}
