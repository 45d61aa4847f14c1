package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A data source list, one row under the other
 */
public class SAdvancedListView extends SBaseListView {

    private RecyclerSubView subView;

    public SAdvancedListView(Context context) {
        super(context);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected IAdvancedListSubView getSubView() {
        return subView;
    }

    @Override
    protected void inflateSubView(LayoutInflater inflater, ViewGroup viewGroup) {
        subView = new RecyclerSubView(getContext(), createLayoutManager());
        viewGroup.addView(subView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The rows in a recycler view with any layout manager built on LinearLayoutManager
     */
    public static class RecyclerSubView extends RecyclerView implements IAdvancedListSubView {
        private final LinearLayoutManager layoutManager;
        private View emptyView;
        private ScrollChangedListener scrollChangedListener;
        private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        };

        public RecyclerSubView(Context context, LayoutManager layoutManager) {
            super(context);
            this.layoutManager = (LinearLayoutManager) layoutManager;
        }

        private void updateEmptyView() {
            if (emptyView != null) {
                boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        public boolean canExpand() {
            return false;
        }

        @Override
        public CellViewAdapter getCellViewAdapter() {
            return (CellViewAdapter) getAdapter();
        }

        @Override
        public int getFirstVisiblePosition() {
            return layoutManager.findFirstVisibleItemPosition();
        }

        @Override
        public void init() {
            setLayoutManager(layoutManager);
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    if (scrollChangedListener == null || first == NO_POSITION) {
                        return;
                    }
                    View firstView = layoutManager.findViewByPosition(first);
                    int coordinate = firstView == null ? 0
                            : (layoutManager.getOrientation() == VERTICAL ? firstView.getTop() : firstView.getLeft());
                    int last = layoutManager.findLastVisibleItemPosition();
                    // the listener may change the adapter: not while the recycler lays out
                    post(() -> {
                        if (scrollChangedListener != null) {
                            scrollChangedListener.scrollChanged(first, coordinate, last);
                        }
                    });
                }
            });
        }

        @Override
        public void scrollToPosition(int position, int offset) {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }

        @Override
        public void setCellViewAdapter(CellViewAdapter adapter) {
            if (getAdapter() != null) {
                getAdapter().unregisterAdapterDataObserver(emptyObserver);
            }
            setAdapter((Adapter) adapter);
            if (adapter != null) {
                ((Adapter) adapter).registerAdapterDataObserver(emptyObserver);
            }
        }

        @Override
        public void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
        }

        @Override
        public void setScrollChangedListener(ScrollChangedListener listener) {
            this.scrollChangedListener = listener;
        }
    }
}
