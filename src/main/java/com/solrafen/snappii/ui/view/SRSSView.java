/*
 * Downloads an RSS feed in the background and lists its items; tapping an item opens it in a new
 * form. setValue takes the feed URL from the value's text and starts loadData. loadData fetches
 * and parses the feed on an IO thread and delivers the items on the main thread through
 * RssSubscriber. RssSubscriber either fills the adapter or shows the empty/error view. The single
 * disposable ties the current download to the view: a newer load, or detaching from the window,
 * cancels it.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.imageloader.GlideRequests;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.rssfeeds.RSS;
import com.solrafen.snappii.rssfeeds.RssItem;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.adapters.RSSArrayAdapter;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SRSSItemValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SWebViewValue;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class SRSSView extends FrameLayout implements
        AdapterView.OnItemClickListener,
        AbsListView.RecyclerListener,
        SView {

    /**
     * The in-flight feed download; it is replaced on each load and disposed on detach.
     */
    private Disposable disposable;
    private ListView listView;
    private RSSArrayAdapter adapter;
    private ContentLoadingProgressBar progressBar;
    private TextView emptyView;
    private SValue value;

    /**
     * Starts as DUMMY, so setValue can call the listener without a null check.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private Control control;
    private String controlId;

    public SRSSView(Context context, Control control) {
        super(context);
        this.control = control;
        controlId = control.getControlId();

        LayoutInflater.from(getContext()).inflate(R.layout.rss_view_layout, this);

        listView = findViewById(R.id.rss_list);

        Config config = SnappiiApplication.getConfig();
        // The context must implement SnappiiContext; the font size is derived from the configured
        // initial text size.
        float fontSize = ((SnappiiContext) context).getSnappiiResources().getFontSize(config.getInitTextSize());

        GlideRequests requests = GlideApp.with(context);
        adapter = new RSSArrayAdapter(getContext(), fontSize, requests);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setRecyclerListener(this);

        progressBar = findViewById(R.id.content_progress_bar);
        // The spinner stays visible from construction until the first load succeeds or fails.
        progressBar.show();

        emptyView = findViewById(R.id.empty_text);
        // The same message covers both a failed load and a feed with no items, since showEmptyView
        // is used for both.
        emptyView.setText(Utils.getLocalString("rssLoadingError"));
    }

    /**
     * Clears the adapter first so a reload replaces the items; a null or zero-length array shows
     * the empty view instead of the list.
     */
    private void addItems(RssItem[] items) {
        adapter.clear();
        if (items != null && items.length > 0) {
            adapter.addAll(items);
            showListView();
        } else {
            showEmptyView();
        }
    }

    /**
     * Any earlier download is disposed first, so only the latest URL's result reaches the list.
     */
    @SuppressWarnings("unchecked")
    private void loadData(String urlString) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        String url = Utils.makeSecureUrl(urlString);

        RssSubscriber subscriber = new RssSubscriber(this);

        // Runs on the IO scheduler. The response is closed by try-with-resources, a non-2xx status
        // becomes an IOException, and network and parse exceptions are routed to onError. Each
        // emit is skipped once the subscriber has disposed.
        disposable = Single.create((SingleOnSubscribe<RssItem[]>) emitter -> {
            try {
                OkHttpClient httpClient = HttpClientFactory.createHttpClient();
                Request request = new Request.Builder().get().url(url).build();
                try (Response response = httpClient.newCall(request).execute()) {
                if (emitter.isDisposed()) {
                    return;
                }
                if (!response.isSuccessful()) {
                    emitter.onError(new IOException("Unexpected code " + response));
                    return;
                }
                InputStream is = response.body().byteStream();

                RSS rss = new RSS();
                rss.parse(is);
                RssItem[] result = rss.getChannel().getItems();
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(result);
                }
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(subscriber);
    }

    private void showEmptyView() {
        listView.setVisibility(GONE);
        progressBar.hide();
        emptyView.setVisibility(VISIBLE);
    }

    private void showListView() {
        listView.setVisibility(VISIBLE);
        progressBar.hide();
        emptyView.setVisibility(GONE);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * Stops a pending download so its result is not delivered after the view has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Open the clicked item as an RSS item form, or as a web page when it has a link
        RssItem rssItem = (RssItem) adapter.getItem(position);

        SValue newValue;
        String name;
        // An empty link opens the item as a form through the rss-item-control control; otherwise
        // the link opens in the web-item control. This view's control must be a SnappiiButton,
        // because the chosen control is set on it before the form is pushed.
        if (rssItem.getLink().isEmpty()) {
            name = "rss-item-control";
            SRSSItemValue itemValue = new SRSSItemValue();
            itemValue.setRssItem(rssItem);
            newValue = itemValue;
        } else {
            name = "web-item";
            SWebViewValue webValue = new SWebViewValue();
            webValue.setUrl(rssItem.getLink());
            newValue = webValue;
        }
        ((SnappiiButton) control).setControl(SnappiiApplication.getConfig().getControlById(name));
        newValue.setControlId(name);

        // The new form is keyed by this view's control id and holds the single item or web value.
        SFormValue formValue = new SFormValue(controlId);
        formValue.addControlValue(newValue);
        SnappiiApplication.getFormManager().pushForm(formValue);
    }

    /**
     * Lets the adapter release whatever it holds for a row that is being recycled.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        adapter.clear(view);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    /**
     * The value is stored as given, not cloned. The listener is told before the load starts, and
     * the value's text is the feed URL.
     */
    @Override
    public void setValue(SValue value) {
        this.value = value;
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }

        loadData(value.getTextValue());
    }

    @Override
    public void setViewEnabled(boolean isViewEnabled) {
        setEnabled(isViewEnabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

    /**
     * Holds the view only weakly, so a running download does not keep it reachable; if the view is
     * gone, the result is dropped.
     */
    static class RssSubscriber extends DisposableSingleObserver<RssItem[]> {

        private final WeakReference viewRef;

        RssSubscriber(SRSSView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onError(Throwable e) {
            Timber.e(e);
            SRSSView view = (SRSSView) viewRef.get();
            if (view == null) {
                return;
            }
            view.showEmptyView();
        }

        @Override
        public void onSuccess(RssItem[] items) {
            SRSSView view = (SRSSView) viewRef.get();
            if (view == null) {
                return;
            }
            view.addItems(items);
        }
    }

}
