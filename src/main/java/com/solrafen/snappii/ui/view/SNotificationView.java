/*
 * Shows notifications as a pull-to-refresh list that loads more pages on scroll, and opens a
 * tapped item as a form. Every load goes through loadData, which marks a request as in flight,
 * adjusts the spinners for its LoadType and calls the requestor. The callback then routes to
 * dataLoaded or error with that same LoadType. isLoading and currentPage are shared between the
 * scroll listener, the refresh and retry actions and these callbacks, so a load is dropped while
 * another runs. A page number is recorded only once its data has arrived.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.NotificationsControl;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.MarkDealAsReadCommand;
import com.solrafen.snappii.ui.adapters.NotificationsAdapter;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SDealValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import timber.log.Timber;

public class SNotificationView extends SwipeRefreshLayout implements SView,
                                                                     NotificationsAdapter.ItemListener,
                                                                     SwipeRefreshLayout.OnChildScrollUpCallback {
    private ContentLoadingProgressBar progressBar;

    private RecyclerView recyclerView;

    private NotificationsAdapter adapter;

    private ViewGroup emptyLayout;

    private TextView emptyTextView;

    private String controlId;

    /**
     * Set before a request starts and cleared in both callbacks after the result has been applied.
     * While it is true, further loads are dropped.
     */
    private boolean isLoading = false;

    /**
     * -1 means no user id was known at init. It turns off the unread dot and the mark-as-read
     * request.
     */
    private int userId = -1;

    /**
     * Last page number that loaded successfully, or -1 after a failed initial load or reload. The
     * scroll listener only asks for a page above it.
     */
    private int currentPage = -1;

    public SNotificationView(Context context) {
        super(context);
    }

    public static SView createView(Context context, NotificationsControl control) {
        SNotificationView notificationView = new SNotificationView(context);
        notificationView.init(control);
        return notificationView;
    }

    /**
     * INITIAL and RELOAD replace the whole list and may show the empty message. NEXT_PAGE only
     * appends, and leaves the list as it is when the page came back null or empty.
     */
    private void dataLoaded(List offers, LoadType loadType) {
        switch (loadType) {
            case RELOAD:
                setRefreshing(false);
                adapter.clearItems();
                addItems(offers);
                break;
            case INITIAL:
                progressBar.hide();
                adapter.clearItems();
                addItems(offers);
                break;
            case NEXT_PAGE:
                adapter.hideProgressView();
                if (offers != null && !offers.isEmpty()) {
                    adapter.addItems(offers);
                }
                break;
        }
    }

    /**
     * A failed next page only removes the footer spinner and keeps the loaded rows. Since
     * currentPage is unchanged, scrolling to the end again retries that page. A failed initial
     * load or reload clears the list and shows the error message instead.
     */
    private void error(Exception error, LoadType loadType) {
        Timber.e(error);
        switch (loadType) {
            case RELOAD:
                setRefreshing(false);
                break;
            case INITIAL:
                progressBar.hide();
                break;
            case NEXT_PAGE:
                adapter.hideProgressView();
                return;
        }
        currentPage = -1;
        adapter.clearItems();
        showMessage(true);
    }

    /**
     * Layout inflation must come before every findViewById. The first load is started last because
     * loadData touches the progress bar, the empty layout and the adapter.
     */
    private void init(NotificationsControl control) {
        SnappiiApplication sInstance = SnappiiApplication.getInstance();

        userId = sInstance.getUserInfo().getID();

        controlId = control.getControlId();

        LayoutInflater.from(getContext()).inflate(R.layout.notification_view_layout, this);
        recyclerView = findViewById(R.id.notification_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NotificationsAdapter();
        // The unread dot is shown only when a user id is known, matching the check in onItemClick.
        adapter.setShowDot(-1 != userId);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // at the bottom while scrolling down: request the next page of 50 items
                if (dy > 0 &&
                    !recyclerView.canScrollVertically(1)) {
                    // Counts the full 50-item pages already in the list and uses that count as the
                    // next page index. After page 0 returns 50 rows, floor(50/50) = 1 > 0 and page
                    // 1 is requested. If page 1 then returns 30 rows, floor(80/50) = 1 is not
                    // above currentPage 1, so no further request is made.
                    int pageCount = (int) Math.floor(recyclerView.getLayoutManager()
                                                     .getItemCount() / 50d);
                    if (pageCount > currentPage) {
                        // Posted so the load, including the adapter change in showProgressView,
                        // runs after the scroll callback has returned.
                        new Handler().post(() -> loadData(LoadType.NEXT_PAGE, pageCount));
                    }
                }
            }
        });

        progressBar = SNotificationView.this.findViewById(R.id.content_progress_bar);
        emptyLayout = findViewById(R.id.empty_view);
        emptyTextView = findViewById(R.id.empty_text);
        Button retryButton = findViewById(R.id.retry_btn);
        // Retry restarts from page 0 with the full-screen progress bar.
        retryButton.setOnClickListener(v -> loadData(LoadType.INITIAL, 0));
        retryButton.setText("Retry");

        this.setOnRefreshListener(() -> SNotificationView.this.loadData(LoadType.RELOAD, 0));
        // Pull-to-refresh may start only when the list cannot scroll further up; see
        // canChildScrollUp.
        this.setOnChildScrollUpCallback(this);
        loadData(LoadType.INITIAL, 0);
    }

    private void loadData(final LoadType loadType, final int pageNumber) {
        // A refresh that arrives while another load is running is dropped. Its spinner is stopped
        // here, or it would keep spinning.
        if (isLoading) {
            if (loadType == LoadType.RELOAD) {
                setRefreshing(false);
            }
            return;
        }
        isLoading = true;
        switch (loadType) {
            case RELOAD:
                progressBar.hide();
                adapter.hideProgressView();
                break;
            case INITIAL:
                emptyLayout.setVisibility(View.GONE);
                progressBar.show();
                adapter.hideProgressView();
                break;
            case NEXT_PAGE:
                progressBar.hide();
                adapter.showProgressView();
                break;
        }

        // The callbacks use the captured loadType and pageNumber, so the result is applied the way
        // its request was started.
        NewSnappiiRequestor.getSharedInstance().getNotifications(pageNumber, new AsyncHandler<List>() {
            @Override
            public void onError(Exception error) {
                SNotificationView.this.error(error, loadType);
                isLoading = false;
            }

            @Override
            public void onSuccess(List data) {
                SNotificationView.this.dataLoaded(data, loadType);
                // Recorded only after the rows were applied. On failure, error leaves it unchanged
                // or resets it to -1.
                currentPage = pageNumber;
                isLoading = false;
            }
        });
    }

    /**
     * With error set, the fixed error text is shown; otherwise the localized no-offers text with
     * its default. The list and progress bar are hidden, so only the empty layout with its retry
     * button is visible.
     */
    private void showMessage(boolean error) {
        String message = error ? "Something went wrong." : Utils.getLocalString("offersNoneAvailableMessage", "No offers currently available.");
        emptyTextView.setText(message);
        recyclerView.setVisibility(View.GONE);
        progressBar.hide();
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty input shows the empty message instead of an empty list. Otherwise the list is
     * made visible again after any earlier message.
     */
    protected void addItems(List items) {
        if (items == null || items.isEmpty()) {
            showMessage(false);
        }
        else {
            recyclerView.setVisibility(VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.addItems(items);
        }
    }

    /**
     * The refresh layout is allowed to start a pull only when the recycler view itself is at its
     * top, whatever child the layout passes in.
     */
    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return recyclerView.canScrollVertically(-1);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    /**
     * Holds no form value: getValue returns null, and setValue and setSViewListener ignore their
     * input.
     */
    @Override
    public SValue getValue() {
        return null;
    }

    @Override
    public void setValue(SValue value) {
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        this.setEnabled(isEnabled);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void onItemClick(View view, int position, SDealValue item) {
        // Mark-as-read is sent only for unread items and a known user. The request is subscribed
        // on an io thread and its result is only logged, so opening the item does not wait for it.
        if (item.isUnread() && (-1 != userId)) {
            String processorUrl = SnappiiApplication.getInstance().getProcessorUrl();

            MarkDealAsReadCommand command = new MarkDealAsReadCommand.Builder(processorUrl)
                    .setDealId(item.getId())
                    .setAppId(SnappiiApplication.getConfig().getAppId())
                    .setUserId(userId)
                    .setDeviceId(Utils.getDeviceId())
                    .build();


            SnappiiApiClient.getInstance()
                            .execute(command)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(response -> Timber.d(response.getData()),
                                       error -> Timber.e(error));
        }

        // The clicked item itself is relabeled, not a copy. It is then wrapped in a form value
        // keyed by this view's control id and pushed as a new form.
        SDealValue viewFormValue = item;
        viewFormValue.setControlId("notification-item");
        SFormValue dealValue = new SFormValue(getControlId());
        dealValue.addControlValue(viewFormValue);
        SnappiiApplication.getFormManager()
                          .pushForm(dealValue);
    }

    /**
     * Decides which progress UI a load shows and how its result or failure is applied.
     */
    enum LoadType {
        INITIAL,
        RELOAD,
        NEXT_PAGE
    }
}
