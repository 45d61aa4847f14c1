/*
 * Vertical LinearLayout that shows each adapter item as a child view and observes the adapter for
 * changes. A full change rebuilds every child, while a removal drops the one child at that
 * position. Each child takes the list's current enabled state when it is added.
 */
package com.solrafen.snappii.ui.view.MultilineEntry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import timber.log.Timber;

public class VerticalListSubView extends LinearLayout implements SubViewImpl,
        ItemAdapter.DataObserver {

    private ItemAdapter adapter = null;

    public VerticalListSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The child index equals the adapter position. addViewInLayout skips requesting a layout, so
     * callers request one after the whole batch.
     */
    private void addItemToLayout(int number) {

        View child = adapter.getView(this, number);

        child.setEnabled(isEnabled());

        addViewInLayout(child, number, child.getLayoutParams(), true);
    }

    private void populateFromAdapter() {

        if (adapter.isEmpty()) {
            Timber.e("Adapter is empty");
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            addItemToLayout(i);
        }
    }

    public ItemAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Assumes child index matches adapter position; an out-of-range position is ignored.
     */
    @Override
    public void notifyItemRemoved(int position) {

        View deleted = getChildAt(position);

        if (deleted == null) return;

        removeViewInLayout(deleted);
        requestLayout();
    }

    @Override
    public void onChanged() {
        removeAllViewsInLayout();
        populateFromAdapter();
        requestLayout();
    }

    /**
     * Unregisters the old adapter so it stops notifying this view, and clears its children before
     * attaching the new one.
     */
    @Override
    public void setAdapter(ItemAdapter adapter) {

        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(this);
        }

        removeAllViewsInLayout();

        this.adapter = adapter;

        if (adapter != null) {

            adapter.registerAdapterDataObserver(this);
            populateFromAdapter();

        } else {
            Timber.e("No adapter attached.");
        }

        requestLayout();
    }
}
