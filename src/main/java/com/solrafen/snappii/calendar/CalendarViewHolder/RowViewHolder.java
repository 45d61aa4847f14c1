/*
 * Common base type for the group and content row holders, so one RecyclerView adapter can bind
 * both kinds.
 */
package com.solrafen.snappii.calendar.CalendarViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RowViewHolder extends RecyclerView.ViewHolder {
    public RowViewHolder(View rootView) {
        super(rootView);
    }
}
