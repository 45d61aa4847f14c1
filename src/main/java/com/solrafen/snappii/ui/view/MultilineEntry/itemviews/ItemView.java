/*
 * Contract for a list row: takes display values, exposes its root View, and reports edit and
 * delete clicks.
 */
package com.solrafen.snappii.ui.view.MultilineEntry.itemviews;

import android.view.View;

public interface ItemView {

    interface OnClickListener {

        void onEdit();

        void onDelete();

    }

    void setValue(Object values);

    View getView();

    void setOnItemClickListener(OnClickListener listener);

}
