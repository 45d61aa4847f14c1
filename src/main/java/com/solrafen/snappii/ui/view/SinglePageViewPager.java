/*
 * Adapts IViewPager to a plain container that holds one form page and offers no paging. setAdapter
 * builds page 0 inside the container and then reports it as selected. getPageView finds a page by
 * the tag the adapter gives for a position.
 */
package com.solrafen.snappii.ui.view;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.ui.adapters.FormPageAdapter;
import com.solrafen.snappii.ui.view.form.FormLayout;

public class SinglePageViewPager implements IViewPager {
    ViewPager.OnPageChangeListener onPageChangeListener;
    private final ViewGroup container;
    private FormPageAdapter pagerAdapter;

    public SinglePageViewPager(ViewGroup container) {
        this.container = container;
    }

    @Override
    public int getCurrentPage() {
        // Always 0, because only the first page is ever created.
        return 0;
    }

    @Override
    public FormLayout getPageView(int position) {
        // Returns null until an adapter is set.
        if (pagerAdapter == null) {
            return null;
        }
        String tag = pagerAdapter.getId(position);
        return (FormLayout) container.findViewWithTag(tag);
    }

    @Override
    public void setAdapter(FormPageAdapter adapter) {
        this.pagerAdapter = adapter;
        if (adapter != null) {
            // Only position 0 is instantiated; an onPageChangeListener must be set before this
            // call to receive the initial onPageSelected(0).
            pagerAdapter.instantiateItem(container, 0);
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(0);
            }
        }
    }

    @Override
    public void setCurrentPage(int position) {
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }
}
