package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * Makes the cells of a list's rows
 */
public interface CellViewHolderFactory {

    CellViewHolder createCellViewHolder(ViewGroup parent);

    abstract class CellViewHolder {
        protected final View itemView;

        protected CellViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public abstract void bind(DatasourceItem item, int position, CellViewAdapter.Listener listener);

        public View getItemView() {
            return itemView;
        }
    }
}
