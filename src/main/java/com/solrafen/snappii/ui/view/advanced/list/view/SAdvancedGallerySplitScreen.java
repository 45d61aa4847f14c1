package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.ui.SnappiiContext;

/**
 * A gallery strip above the detail form of the chosen item
 */
public class SAdvancedGallerySplitScreen extends SAdvancedListView {

    public SAdvancedGallerySplitScreen(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    protected void inflateSubView(LayoutInflater inflater, ViewGroup viewGroup) {
        LinearLayout split = new LinearLayout(getContext());
        split.setOrientation(LinearLayout.VERTICAL);
        FrameLayout gallery = new FrameLayout(getContext());
        float scale = (float) ((SnappiiContext) getContext()).getSnappiiResources().getScale();
        int height = getAdvancedControl().getCellViewHeight() > 0
                ? (int) (getAdvancedControl().getCellViewHeight() * scale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        split.addView(gallery, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        super.inflateSubView(inflater, gallery);
        FrameLayout detail = new FrameLayout(getContext());
        split.addView(detail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        getDetailView().attach(detail);
        viewGroup.addView(split, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
