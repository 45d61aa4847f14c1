package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.ui.adapters.FormPageAdapter;
import com.solrafen.snappii.ui.view.form.FormLayout;

/**
 * The pager of a form with several pages.
 */
public class MultiplePageViewPager extends ViewPager implements IViewPager {
    private FormPageAdapter pagerAdapter;

    public MultiplePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getCurrentPage() {
        return getCurrentItem();
    }

    @Override
    public FormLayout getPageView(int position) {
        if (pagerAdapter == null || position < 0 || position >= pagerAdapter.getCount()) {
            return null;
        }
        return (FormLayout) findViewWithTag(pagerAdapter.getId(position));
    }

    @Override
    public void setAdapter(FormPageAdapter adapter) {
        pagerAdapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setCurrentPage(int position) {
        setCurrentItem(position);
    }
}
