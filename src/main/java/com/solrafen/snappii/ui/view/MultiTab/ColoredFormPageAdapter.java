/*
 * Builds each form page inside a scrollable container and, when a PageColorizer has been set,
 * paints that container with the color returned for the page and its position. A null page yields
 * an empty FormLayout, and the colorizer is read only while a page is being created.
 */
package com.solrafen.snappii.ui.view.MultiTab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.ui.adapters.BaseFormPageAdapter;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.form.FormLayout;

public class ColoredFormPageAdapter extends BaseFormPageAdapter {

    private PageColorizer pageColorizer;

    public ColoredFormPageAdapter(SViewFactory sViewFactory) {
        super(sViewFactory);
    }

    @Override
    protected FormLayout createFormLayout(SnappiiPage page, Context context, ViewGroup container, int position) {
        FormLayout formLayout = new FormLayout(context);
        if (page != null) {
            // The overridden createPageLayout below is called here, so subContainer is the scroll
            // wrapper and the background color goes on it rather than on the inner page layout.
            View subContainer = createPageLayout(context, page, position);
            if (pageColorizer != null) {
                int color = pageColorizer.getPageColor(page, position);
                subContainer.setBackgroundColor(color);
            }
            formLayout.setFormView(subContainer);
        }
        return formLayout;
    }

    @Override
    protected ViewGroup createPageLayout(Context context, SnappiiPage page, int position) {
        ViewGroup layout = super.createPageLayout(context, page, position);
        // The layout built by the base adapter is wrapped, so every page produced by this adapter
        // scrolls.
        return createScrollableContainer(layout, context);
    }

    public void setPageColorizer(PageColorizer pageColorizer) {
        this.pageColorizer = pageColorizer;
    }

    /**
     * Returns a color int for a page at a given pager position; createFormLayout applies it as the
     * background.
     */
    public interface PageColorizer {
        int getPageColor(SnappiiPage page, int position);
    }
}
