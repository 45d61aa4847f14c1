/*
 * Feeds PDF pages to a ViewPager. It builds one PdfPageView per position the first time that
 * position is needed and keeps it cached for the adapter's lifetime. Positions are zero-based,
 * while page numbers passed to PdfPageView start at 1. Every page shares the same mapping and
 * values maps.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Map;

import timber.log.Timber;

class PdfFormPagerAdapter extends PagerAdapter {
    private int pagesCount;
    private SparseArray<PdfPageView> viewsCache;
    private String pdfUrl;
    private Listener pageListener;
    private final Map valuesById;
    private Map mapping;

    public PdfFormPagerAdapter(String pdfUrl, int pagesCount, Listener pageListener, Map mapping, Map values) {
        this.valuesById = values;
        this.mapping = mapping;
        this.pagesCount = pagesCount;
        this.viewsCache = new SparseArray<>();
        this.pdfUrl = pdfUrl;
        this.pageListener = pageListener;
    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    @Override
    public Object instantiateItem(ViewGroup pager, int position) {
        PdfPageView pdfPageView = viewsCache.get(position);
        // Only a newly built page notifies the listener; a cached page is re-added without a
        // callback.
        if (pdfPageView == null) {
            pdfPageView = new PdfPageView(pager, pdfUrl, position + 1, mapping, valuesById);
            pageListener.onPageCreated(pdfPageView);
        }
        View pageView = pdfPageView.getPageView();
        pager.addView(pageView);
        viewsCache.put(position, pdfPageView);
        return pageView;
    }

    public PdfPageView getPageView(int index) {
        return viewsCache != null ? viewsCache.get(index) : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        Timber.d("Page destroyed: " + String.valueOf(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page's root view as the key, so equality with the child view
        // decides the match.
        return view.equals(o);
    }

    public interface Listener {
        void onPageCreated(PdfPageView view);
    }
}
