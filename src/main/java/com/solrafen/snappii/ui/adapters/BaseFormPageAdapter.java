/*
 * ViewPager adapter for the pages of a form. For each page it holds a PageInfo, which is the page
 * plus a generated id, and at the same index a list of the SView children built for that page.
 * instantiateItem asks the subclass for a FormLayout, adds it to the container and tags it with
 * the page id. getItemPosition, isViewFromObject and destroyItem use that tag to map a view back
 * to its current index after pages are added or removed. Page layouts are built from formValue's
 * datasource item, so setFormValue must be called before any page is instantiated.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.ui.view.LockableScrollView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.form.FormLayout;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseFormPageAdapter extends PagerAdapter {

    protected SFormValue formValue;

    /**
     * Kept parallel to attachedViews: every insert or removal on one list is made at the same
     * index on the other.
     */
    protected List<PageInfo> pages = new ArrayList<PageInfo>();

    /**
     * One list of built SViews per page; it stays empty until the page is built and is cleared
     * again when the page is destroyed.
     */
    private List<List<SView>> attachedViews = new ArrayList<List<SView>>();

    protected SViewFactory sViewFactory;

    protected Listener listener;

    public BaseFormPageAdapter(SViewFactory sViewFactory) {
        this.sViewFactory = sViewFactory;
    }

    /**
     * Linear search by generated id. It returns -1 once the page has been removed, and
     * getItemPosition turns that into POSITION_NONE.
     */
    private int getPositionById(String id) {
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            if (pages.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void addPage(int position, SnappiiPage page) {
        pages.add(position, new PageInfo(page));
        // Inserted at the same position so that attachedViews stays index-aligned with pages.
        attachedViews.add(position, new ArrayList<SView>());
        notifyDataSetChanged();
    }

    public void addPageAll(List<SnappiiPage> pages) {
        int oldlen = this.pages.size();
        for (SnappiiPage page : pages) {
            this.pages.add(new PageInfo(page));
        }
        int newlen = this.pages.size();
        // Adds one empty view list for each page just appended; for example, 2 existing pages plus
        // 3 new ones fill indices 2 to 4.
        for (int i = oldlen; i < newlen; i++) {
            attachedViews.add(new ArrayList<SView>());
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the view for one page; shownPage is null when position is past the end of pages.
     */
    protected abstract FormLayout createFormLayout(SnappiiPage shownPage, Context context, ViewGroup container, int position);

    protected ViewGroup createPageLayout(Context context, SnappiiPage page, int position) {
        List<Control> children = page.getControls();
        // Reads formValue, so setFormValue must have been called first.
        ViewGroup viewGroup = SnappiiApplication.getInstance().getAppModule().getLayoutBuilder().buildLayout(children, context, formValue.getDatasourceItem(), false, sViewFactory, null);

        int len = viewGroup.getChildCount();
        List<SView> views = new ArrayList<>(len);
        // Only direct children that are SViews are recorded; SViews nested deeper inside
        // containers are not collected here.
        for (int i = 0; i < len; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof SView) {
                views.add((SView) view);
            }
        }

        // Replaces the list instead of appending, so rebuilding a page does not duplicate its
        // views; the position must already have a slot from addPage or addPageAll.
        attachedViews.set(position, views);

        return viewGroup;
    }

    protected ViewGroup createScrollableContainer(ViewGroup viewGroup, Context context) {
        NestedScrollView scrollView = new LockableScrollView(context);
        // fillViewport lets short page content stretch to the full viewport height.
        scrollView.setFillViewport(true);
        scrollView.addView(viewGroup, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

        // The tag is the page id set in instantiateItem. Resolving by id finds the page's current
        // index even after earlier pages were removed; untagged views fall back to the pager's
        // position.
        Object tag = ((View) object).getTag();
        int current = tag instanceof String ? getPositionById((String) tag) : position;
        // A page that has already been removed resolves to -1 and is skipped.
        if (current >= 0 && attachedViews.size() > current)
            attachedViews.get(current).clear();
    }

    public List<SnappiiPage> getAllPage() {
        List<SnappiiPage> allPages = new ArrayList<>();
        for (PageInfo pageInfo : pages) {
            allPages.add(pageInfo.getPage());
        }
        return allPages;
    }

    /**
     * Flattens the views of all pages in page order; destroyed pages contribute nothing because
     * their lists were cleared.
     */
    public List<SView> getAttachedViews() {
        List<SView> viewList = new ArrayList<>();
        for (List<SView> views : attachedViews) {
            viewList.addAll(views);
        }
        return viewList;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public String getId(int position) {
        return pages.get(position).getId();
    }

    @Override
    public int getItemPosition(Object object) {
        // Views without a String tag are reported as unchanged. A tagged view whose page id no
        // longer exists becomes POSITION_NONE, so the pager destroys it.
        int position = POSITION_UNCHANGED;

        if (object instanceof View) {

            Object tag = ((View) object).getTag();
            if (tag instanceof String) {

                position = getPositionById((String) tag);
                if (position == -1) {

                    position = POSITION_NONE;

                }
            }
        }

        return position;
    }

    public SnappiiPage getPage(int position) {
        return pages.get(position).getPage();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getPage().getTitle();
    }

    /**
     * An index past the end returns an immutable empty list instead of throwing.
     */
    public List<SView> getViewsOnPage(int i) {
        if (attachedViews.size() > i) {
            return attachedViews.get(i);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Compares with equals, so when several pages are equal the first one wins.
     */
    public int indexOf(SnappiiPage page) {
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            if (pages.get(i).getPage().equals(page)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public FormLayout instantiateItem(ViewGroup container, int position) {

        if (listener != null) {
            listener.onPageCreationStarted(this, position);
        }

        Context context = container.getContext();
        // Returns null without calling onPageCreated when the container has no context.
        if (context == null)
            return null;

        // A position past the end gives a null page and a null id, but the layout is still created
        // and added.
        PageInfo pageInfo = (!pages.isEmpty() && pages.size() > position) ? pages.get(position) : null;

        SnappiiPage page = pageInfo != null ? pageInfo.getPage() : null;
        String id = pageInfo != null ? pageInfo.getId() : null;

        FormLayout layout = createFormLayout(page, context, container, position);

        container.addView(layout);
        // This tag ties the view to its page for getItemPosition, isViewFromObject and
        // destroyItem.
        layout.setTag(id);

        if (listener != null) {
            listener.onPageCreated(this, position, layout);
        }

        return layout;
    }

    /**
     * A page is fixed when its only control is FULL_SCREEN. Otherwise it is fixed when the form's
     * control in the config is a UniversalForm whose frame type is FIXED_VIEW.
     */
    boolean isFixedView(List<Control> children) {
        boolean fixed = children.size() == 1 && children.get(0).getControlType() == ControlType.FULL_SCREEN;
        if (!fixed) {
            Control control = SnappiiApplication.getConfig().getControlById(formValue.getControlId());
            if (control instanceof UniversalForm) {
                fixed = ((UniversalForm) control).getFrameType() == UniversalForm.FrameType.FIXED_VIEW;
            }
        }
        return fixed;
    }

    @Override
    public boolean isViewFromObject(View view, Object objectFragment) {
        Object tag = view.getTag();
        // Matches by tag equality, so an untagged view never matches its object; layouts created
        // with a null id are therefore never recognized.
        return tag != null && objectFragment instanceof View && tag.equals(((View) objectFragment).getTag());
    }

    public void removePage(SnappiiPage page) {
        int position = indexOf(page);
        if (position >= 0) {
            pages.remove(position);
            // Removes the same index from both lists to keep them aligned.
            attachedViews.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setFormValue(SFormValue formValue) {
        this.formValue = formValue;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static final class PageInfo {
        private final String id;
        private final SnappiiPage page;

        public PageInfo(SnappiiPage page) {
            // Every PageInfo gets a fresh id, so adding the same page twice gives two distinct
            // ids.
            this.id = Utils.guid();
            this.page = page;
        }

        public String getId() {
            return id;
        }

        public SnappiiPage getPage() {
            return page;
        }
    }

    public interface Listener {
        void onPageCreated(BaseFormPageAdapter adapter, int position, FormLayout view);

        void onPageCreationStarted(BaseFormPageAdapter adapter, int position);
    }
}
