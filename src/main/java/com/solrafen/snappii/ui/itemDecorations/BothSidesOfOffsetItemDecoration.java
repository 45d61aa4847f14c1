package com.solrafen.snappii.ui.itemDecorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a list's items by the offset: half of it on both sides of each item along the list, so
 * neighbours are an offset apart, the whole offset at the list's ends and across it. The first and
 * last spanCount items are the ends.
 */
public class BothSidesOfOffsetItemDecoration extends RecyclerView.ItemDecoration {
    private final int offset;
    private final int spanCount;

    public BothSidesOfOffsetItemDecoration(int offset, int spanCount) {
        this.offset = offset;
        this.spanCount = Math.max(spanCount, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        int half = offset / 2;
        int start = position >= 0 && position < spanCount ? offset : half;
        int end = position >= count - spanCount ? offset : half;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            outRect.set(start, offset, end, offset);
        } else {
            outRect.set(offset, start, offset, end);
        }
    }
}
