package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.interfaces.InvalidateListener;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.Utils;

/**
 * Rows of a data source list: the cell, a check box in selection mode, edit and delete buttons in edit mode,
 * and a progress row while the next page loads
 */
public class CellViewAdapterImpl extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CellViewAdapter {

    private static final int TYPE_CELL = 0;
    private static final int TYPE_PROGRESS = 1;

    private final Context context;
    private final CellViewHolderFactory cellViewHolderFactory;
    private final CheckableDataProvider dataProvider;
    private Listener listener;
    private InvalidateListener invalidateListener;
    private EditPermissions editPermissions;
    private CellViewState cellViewState = CellViewState.NONE;
    private boolean showProgress;

    public CellViewAdapterImpl(Context context, CellViewHolderFactory cellViewHolderFactory, CheckableDataProvider dataProvider) {
        this.context = context;
        this.cellViewHolderFactory = cellViewHolderFactory;
        this.dataProvider = dataProvider;
        // rows come and go with the provider's items
        dataProvider.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public CellViewState getCellViewState() {
        return cellViewState;
    }

    public InvalidateListener getInvalidateListener() {
        return invalidateListener;
    }

    @Override
    public int getItemCount() {
        return dataProvider.getCount() + (showProgress ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < dataProvider.getCount() ? TYPE_CELL : TYPE_PROGRESS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowHolder) {
            ((RowHolder) holder).bind(dataProvider.getItem(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PROGRESS) {
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addView(new ProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return new RowHolder(parent, cellViewHolderFactory.createCellViewHolder(parent));
    }

    public void removeProgressView() {
        if (showProgress) {
            showProgress = false;
            notifyItemRemoved(dataProvider.getCount());
        }
    }

    @Override
    public void setCellViewState(CellViewState cellViewState) {
        this.cellViewState = cellViewState;
    }

    public void setEditPermissions(EditPermissions editPermissions) {
        this.editPermissions = editPermissions;
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showProgressView() {
        if (!showProgress) {
            showProgress = true;
            notifyItemInserted(dataProvider.getCount());
        }
    }

    private class RowHolder extends RecyclerView.ViewHolder {
        private final CellViewHolderFactory.CellViewHolder cell;
        private final CheckBox checkBox;
        private final SystemButton editButton;
        private final SystemButton deleteButton;

        RowHolder(ViewGroup parent, CellViewHolderFactory.CellViewHolder cell) {
            super(new LinearLayout(parent.getContext()));
            this.cell = cell;
            LinearLayout row = (LinearLayout) itemView;
            row.setGravity(Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams cellParams = cell.getItemView().getLayoutParams();
            boolean fixedWidth = cellParams != null && cellParams.width > 0;
            row.setLayoutParams(new RecyclerView.LayoutParams(fixedWidth ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox = new CheckBox(parent.getContext());
            editButton = new SystemButton(parent.getContext());
            editButton.setText(Utils.getLocalString("editButton", "Edit"));
            deleteButton = new SystemButton(parent.getContext());
            deleteButton.setText(Utils.getLocalString("deleteButton", "Delete"));
            row.addView(checkBox);
            row.addView(cell.getItemView(), new LinearLayout.LayoutParams(fixedWidth ? cellParams.width : 0,
                    cellParams != null ? cellParams.height : ViewGroup.LayoutParams.WRAP_CONTENT, fixedWidth ? 0 : 1));
            row.addView(editButton);
            row.addView(deleteButton);

            row.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener == null || position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (cellViewState == CellViewState.SELECTION) {
                    checkBox.setChecked(!checkBox.isChecked());
                    listener.onItemCheck(position, checkBox.isChecked());
                } else if (cellViewState == CellViewState.NONE) {
                    listener.onItemClick(position);
                }
            });
            checkBox.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemCheck(position, checkBox.isChecked());
                }
            });
            editButton.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemEdit(position);
                }
            });
            deleteButton.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemDelete(position);
                }
            });
        }

        void bind(DatasourceItem item, int position) {
            cell.bind(item, position, listener);
            boolean edit = cellViewState == CellViewState.EDIT || cellViewState == CellViewState.EDIT_AND_DELETE;
            boolean delete = cellViewState == CellViewState.DELETE || cellViewState == CellViewState.EDIT_AND_DELETE;
            editButton.setVisibility(edit && (editPermissions == null || editPermissions.canUpdate(item)) ? View.VISIBLE : View.GONE);
            deleteButton.setVisibility(delete && (editPermissions == null || editPermissions.canDelete(item)) ? View.VISIBLE : View.GONE);
            checkBox.setVisibility(cellViewState == CellViewState.SELECTION ? View.VISIBLE : View.GONE);
            checkBox.setChecked(dataProvider.isItemChecked(position));
        }
    }
}
