package com.solrafen.snappii.ui.view;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.ui.adapters.FormPageAdapter;
import com.solrafen.snappii.ui.view.form.FormLayout;

/**
 * The pages of a form: a real pager for multi-page forms, or the form view itself for one page.
 */
public interface IViewPager {
    int getCurrentPage();

    FormLayout getPageView(int position);

    void setAdapter(FormPageAdapter adapter);

    void setCurrentPage(int position);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);
}
