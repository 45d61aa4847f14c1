/*
 * A tab container that inflates a tab strip above a ViewPager, fills the pager with an adapter
 * holding the visible pages, and styles the strip from the MultiTabControl settings.
 * slidingTabLayout is assigned only in createViewPager, and bindContent, onMeasure and
 * visibilityOfTabChanged all rely on that. bindContent either styles the strip and links it to the
 * pager or hides it. visibilityOfTabChanged later inserts or removes a page in the adapter,
 * keeping the control's page order, and then refreshes the strip. onMeasure and onLayout stack the
 * strip and the pager vertically inside the padding.
 */
package com.solrafen.snappii.ui.view.MultiTab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.config.controls.ExpandedSnappiiPage;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.form.AbstractMultipageContainerView;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.values.SContainerValue;
import com.solrafen.snappii.values.SFormValue;

import java.util.ArrayList;
import java.util.List;

public class MultiTabView extends AbstractMultipageContainerView {

    private SlidingTabLayout slidingTabLayout;

    public MultiTabView(Context context) {
        super(context);
    }

    /**
     * Tab height and font size are multiplied by getScale(). The indicator thickness is set to the
     * full strip height, and the colorizer gives the selected background color as the indicator
     * color, while the strip itself takes the default background color.
     */
    private void applyControlSettings(SlidingTabLayout slidingTabLayout, MultiTabControl control) {
        double scale = getScale();
        // The cast truncates the value. For example, a tab height of 33 at scale 1.5 gives 49.5,
        // which becomes 49 px.
        int height = (int) (control.getTabHeight() * scale);
        int colorBackgroundDefault = control.getTabBackgroundDefaultColor().getValue();
        int colorBackgroundSelected = control.getTabBackgroundSelectedColor().getValue();
        SimpleTabColorizer simpleTabColorizer = new SimpleTabColorizer(colorBackgroundSelected);

        slidingTabLayout.getLayoutParams().height = height;
        slidingTabLayout.setSelectedIndicatorThickness(height);
        slidingTabLayout.setBackgroundColor(colorBackgroundDefault);
        slidingTabLayout.setCustomTabColorizer(simpleTabColorizer);

        MultiTabControl.TabMode tabMode = control.getTabMode();
        boolean isTintedIcon = control.isTintedIcon();
        float textSize = (float) (control.getTabFontSize() * scale);
        Typeface textTypeface = StylingUtils.getTypeFaceOneOf(control.getTabFontName());
        ColorStateList colorStateList = createColorStateList(control);
        boolean isTextBold = control.isTextBold();
        slidingTabLayout.setCustomTabView(getTabProvider(tabMode, textSize, textTypeface, isTintedIcon, colorStateList, isTextBold));
    }

    private SlidingTabLayout.TabProvider getTabProvider(MultiTabControl.TabMode tabMode,
                                                        float textSize, Typeface textTypeface,
                                                        boolean isTintedIcon, ColorStateList colorStateList,
                                                        boolean isTextBold) {
        CustomTabProvider.Builder builder;
        // ICON uses the icon-only layout with no text styling, and ICON_TEXT sets both parts. Any
        // other mode falls to the builder's default text-only layout, with no icon and no tint.
        switch (tabMode) {
            case ICON:
                builder = new CustomTabProvider.Builder(R.layout.multi_tab_custom_tab_icon, R.id.custom_tab_icon)
                        .setTintedIcon(isTintedIcon);
                break;
            case ICON_TEXT:
                builder = new CustomTabProvider.Builder(R.layout.multi_tab_custom_tab_icon_and_text, R.id.custom_tab_icon, R.id.custom_tab_text)
                        .setTextSize(textSize)
                        .setTextTypeface(textTypeface)
                        .setTintedIcon(isTintedIcon)
                        .setTextBold(isTextBold);
                break;
            default:
                builder = new CustomTabProvider.Builder()
                        .setTextSize(textSize)
                        .setTextTypeface(textTypeface)
                        .setTextBold(isTextBold);
        }

        // The content color is set in every mode. In ICON mode it only matters for tinting,
        // because there is no text.
        return builder.setContentColor(colorStateList).build();
    }

    /**
     * ColorStateList takes the first state set that matches. A selected tab gets the selected
     * content color, and WILD_CARD catches every other state. If the two entries were swapped, the
     * selected color would never be used.
     */
    private ColorStateList createColorStateList(MultiTabControl control) {
        return new ColorStateList(
                new int[][] {
                    new int[]{ android.R.attr.state_selected },
                    StateSet.WILD_CARD
                },
                new int[] {
                    control.getTabContentSelectedColor().getValue(),
                    control.getTabContentDefaultColor().getValue()
                }
        );
    }

    public void bindContent(SContainerValue value) {
        super.bindContent(value);

        MultiTabControl control = (MultiTabControl)getControl();
        // A hidden strip is set to GONE, which onMeasure and onLayout skip, so the pager then
        // starts at the top padding.
        if (control.isTabsVisible()) {
            applyControlSettings(slidingTabLayout, control);
            slidingTabLayout.setViewPager(getViewPager());
        } else {
            slidingTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindContent(SFormValue value) {
        // Any SFormValue that is not an SContainerValue fails this cast with ClassCastException.
        bindContent((SContainerValue) value);
    }

    @Override
    public ColoredFormPageAdapter createPageAdapter(SViewFactory factory, SFormValue formValue) {
        return createPageAdapter(factory, (SContainerValue) formValue);
    }

    /**
     * Only ExpandedSnappiiPage entries are kept, and other page types are dropped. A page is left
     * out only when the container value has a matching entry marked invisible; a page with no
     * entry in the value is shown. The adapter's form value is the parent of the container value.
     */
    public ColoredFormPageAdapter createPageAdapter(SViewFactory factory, SContainerValue formValue) {
        SFormValue parentValue = formValue.getParentValue();
        List<SnappiiPage> pages = ((MultiTabControl) getControl()).getPages();
        List<SnappiiPage> visiblePages = new ArrayList<>();
        if (pages != null) {
            for (SnappiiPage page : pages) {
                if (page instanceof ExpandedSnappiiPage) {
                    SContainerValue.Page pageById = formValue.getPageById(((ExpandedSnappiiPage) page).getPageId());
                    if (pageById != null && !pageById.isVisible()) {
                        // skip this page. We don't create it
                        continue;
                    }
                    visiblePages.add(page);
                }
            }
        }
        ColoredFormPageAdapter coloredFormPageAdapter = new ColoredFormPageAdapter(factory);
        coloredFormPageAdapter.addPageAll(visiblePages);
        coloredFormPageAdapter.setFormValue(parentValue);
        coloredFormPageAdapter.setListener(MultiTabView.this);
        coloredFormPageAdapter.setPageColorizer(new SimplePageColorizer());
        return coloredFormPageAdapter;
    }

    @Override
    protected ViewPager createViewPager() {
        // attachToRoot is true, so the strip and the pager become children of this view and can be
        // found by id. The helpers below cast their layout params to FrameLayout.LayoutParams.
        LayoutInflater.from(getContext()).inflate(R.layout.multi_tab_layout, this, true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        return viewPager;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (slidingTabLayout != null && View.GONE != slidingTabLayout.getVisibility()) {
            layoutView(slidingTabLayout, left, top, slidingTabLayout.getMeasuredWidth(), slidingTabLayout.getMeasuredHeight());
            top += getHeightWithMargins(slidingTabLayout);
        }
        ViewPager viewPager = getViewPager();
        if (viewPager != null && View.GONE != viewPager.getVisibility()) {
            layoutView(viewPager, left, top, viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int paddings = getPaddingRight() + getPaddingLeft();
        int height = getPaddingBottom() + getPaddingTop();
        if (slidingTabLayout != null && View.GONE != slidingTabLayout.getVisibility()) {
            measureChildWithMargins(slidingTabLayout, widthMeasureSpec, paddings, heightMeasureSpec, height);
            height += getMeasuredHeightWithMargins(slidingTabLayout);
        }
        ViewPager viewPager = getViewPager();
        if (viewPager != null && View.GONE != viewPager.getVisibility()) {
            measureChildWithMargins(viewPager, widthMeasureSpec, paddings, heightMeasureSpec, height);
            height += getMeasuredHeightWithMargins(viewPager);
        }
        setMeasuredDimension(widthSize, height);
    }

    /**
     * The width and height passed in are measured sizes; only the margins shift the origin.
     */
    private void layoutView(View view, int l, int t, int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        l += layoutParams.leftMargin;
        t += layoutParams.topMargin;
        view.layout(l, t, l + width, t + height);
    }

    private int getHeightWithMargins(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
    }

    private int getMeasuredHeightWithMargins(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
    }

    @Override
    protected void onPageCreated(List pages, List subviews) {
        super.onPageCreated(pages, subviews);
        for (SView subview : (List<SView>) subviews) {
            if (null != subview.getValue()) {
                subview.setViewEnabled(true);
            }
        }
    }

    /**
     * A null or empty id, or an id that matches no ExpandedSnappiiPage, leaves everything
     * unchanged.
     */
    public void visibilityOfTabChanged(String pageId, boolean isVisible) {
        if (pageId == null || pageId.isEmpty()) {
            return;
        }
        List<SnappiiPage> pages = ((MultiTabControl)getControl()).getPages();
        SnappiiPage curPage = null;
        for (SnappiiPage page : pages) { // it's bad, we have to find page by id
            if (page instanceof ExpandedSnappiiPage) {
                if (pageId.equals(((ExpandedSnappiiPage) page).getPageId())) {
                    curPage = page;
                    break;
                }
            }
        }
        if (curPage == null) {
            return;
        }
        // The page's values are enabled or disabled before the adapter changes, even when the page
        // is already in the requested state.
        enableValueOnPage(curPage, isVisible);
        boolean needUpdateTabStrip = false;
        if (isVisible) {
            int pageNumber = getPagerAdapter().indexOf(curPage);
            // A page already in the adapter needs no change, so the strip is not refreshed.
            if (pageNumber < 0) { // if such page isn't in the adapter yet, add it
                int pageIndex = pages.indexOf(curPage);
                int newPosition = -1; // position right after the last preceding page already in the adapter
                // The insert position comes after the last preceding control page that is already
                // in the adapter. For example, with control pages A, B, C, D and the adapter
                // holding A and C, showing D gives A→1 and C→2, so D is inserted at 2. Showing B
                // gives A→1, so B is inserted at 1. The loop also visits curPage itself, but it is
                // absent from the adapter and so has no effect.
                for (int i = 0; i <= pageIndex; i++) {  // looking for right position to add page in pager adapter
                    SnappiiPage p = pages.get(i);
                    int index = getPagerAdapter().indexOf(p);
                    if (index >= 0) {
                        newPosition = index + 1;
                    }
                }
                if (newPosition == -1) { // nothing is visible, put page to first position
                    newPosition = 0;
                }
                getPagerAdapter().addPage(newPosition, curPage);
                needUpdateTabStrip = true;
            }
        } else { // turning page invisible, we need to visualize this in pagerAdapter
            // removePage is called and the strip is refreshed even if the page was not in the
            // adapter.
            getPagerAdapter().removePage(curPage);
            needUpdateTabStrip = true;
        }
        // update tab strip
        if (needUpdateTabStrip) {
            slidingTabLayout.update();
        }
    }

    /**
     * Every position gets the same indicator color, and the divider color 0 is fully transparent.
     */
    private class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {

        private final int indicatorColor;

        SimpleTabColorizer(int indicatorColor) {
            this.indicatorColor = indicatorColor;
        }

        @Override
        public int getDividerColor(int position) {
            return 0;
        }

        @Override
        public int getIndicatorColor(int position) {
            return indicatorColor;
        }
    }

    /**
     * Uses the page's configured background color; any other page type gets 0, which is
     * transparent.
     */
    private class SimplePageColorizer implements ColoredFormPageAdapter.PageColorizer {
        @Override
        public int getPageColor(SnappiiPage page, int position) {
            if (page instanceof ExpandedSnappiiPage) {
                return ((ExpandedSnappiiPage) page).getBackgroundColor().getValue();
            }
            return 0;
        }
    }
}
