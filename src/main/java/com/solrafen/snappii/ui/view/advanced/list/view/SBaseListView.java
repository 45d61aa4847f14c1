/*
 * Builds and runs a list screen for an advanced control as an abstract FrameLayout. init stacks a
 * toolbar above a frame holding an empty label and a subclass-supplied sub view, then lays a
 * progress overlay over everything. Toolbar actions and cell adapter callbacks are forwarded to an
 * AdvancedListPresenter, and the presenter calls back to show loading, errors, share choices,
 * email intents or a PDF viewer. setPresenter and init must both run before the view is attached,
 * because onAttachedToWindow uses the presenter and the control. A saved scroll position is held
 * back until the presenter reports that data has loaded.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.ShoppingCart;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.interfaces.InvalidateListener;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.OAuthHelper;
import com.solrafen.snappii.network.exceptions.AuthenticationTokenExpiredException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.fragments.AdvancedSearchFragment;
import com.solrafen.snappii.ui.fragments.SortFragment;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.SButtonActionFactory;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SCanBeCleared;
import com.solrafen.snappii.ui.view.SSearchable;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.snappii.utils.ColorUtils;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Subclasses supply the sub view through inflateSubView and getSubView. getSubView must return
 * non-null once inflateSubView has run, because init calls it without a check. Most members also
 * assume init has set advancedControl, toolbarView and overlay.
 */
public abstract class SBaseListView extends FrameLayout implements CellViewAdapter.Listener, ViewLifecycleListener,
        Refreshable,
        WaitActivityResult,
        InvalidateListener,
        SView,
        HasSerializableState,
        IAdvancedListSubView.ScrollChangedListener,
        DataSourceInvalidateListener,
        SCanBeCleared,
        AdvancedControlView,
        ToolbarView.ActionListener,
        ToolbarView.StateCallback,
        SSearchable {

    /**
     * Set from the control in init, but setControlId can replace it later. onSearchStarted reports
     * this value rather than the control's own id.
     */
    protected String controlId;
    /**
     * Holds a ToolbarView or a NoToolbarView, as chosen by getToolbarLayout. It stays null until
     * init runs, so toolbar calls made before then fail.
     */
    protected ToolbarViewWrapper toolbarView;

    /**
     * Source of the permissions, flags, email settings and data source id used throughout the
     * class.
     */
    private AdvancedControl advancedControl;
    /**
     * Looked up by id in init and may stay null when no data source matches. The visibility checks
     * therefore test it before use.
     */
    private DataSource dataSource;
    private DetailView detailView;
    private ItemEditView itemEditView;

    /**
     * Work that needs loaded items, queued by loadState. onDataLoaded posts each task once and
     * removes it, so a task never runs twice.
     */
    private List<Runnable> afterDataLoaded = new ArrayList<>();
    /**
     * Full-size layer added last in init so it draws above the list. showLoading and hideLoading
     * toggle its visibility.
     */
    private FrameLayout overlay;
    private ProgressBar refreshProgressBar;

    /**
     * Created at the end of init and used for cell holders and button actions. onDestroyView
     * destroys it and sets it to null.
     */
    private NewSnappiiRequestor requestor;
    /**
     * Starts as the DUMMY listener so calls work before one is set. onDestroyView sets it to null,
     * which is why notifyValueChanged checks for null.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;

    /**
     * When set, invalidations go to this listener instead of triggering this view's own refresh.
     */
    private InvalidateListener invalidateListener;

    private SValue value;

    private SearchListener searchListener;

    /**
     * Bound to the looper of the thread that constructs the view. Data source invalidation events
     * are re-posted through it, and onDestroyView drops any that are still pending.
     */
    private final Handler handler = new Handler();

    /**
     * Last in-item coordinate reported by scrollChanged. getState saves it alongside the first
     * visible position.
     */
    private int scrollCoordinateInFirstView;

    private AdvancedListPresenter presenter;

    public SBaseListView(Context context) {
        super(context);
    }

    /**
     * Either the delete permission or the owner-change permission is enough.
     */
    private boolean allowDelete() {
        return advancedControl.isUserHasDeletePermission() || advancedControl.isAllowChangeToOwner();
    }

    /**
     * Requires a data source, plus either the update permission or the owner-change permission.
     */
    private boolean allowUpdate() {
        return dataSource != null && (advancedControl.isUserHasUpdatePermission() ||
                advancedControl.isAllowChangeToOwner());
    }

    /**
     * Only the first position and the offset reach the presenter. scrollChanged has already stored
     * the coordinate.
     */
    private void fireScrollChanged(int first, int coordinateOfFirst, int offset) {
        presenter.onScrollChanged(first, offset);
    }

    /**
     * A parent listener takes priority. Without one, the list reloads its own data through
     * refresh.
     */
    private void notifyInvalidated(Object callback) {
        Timber.i("notifyInvalidated");
        if (invalidateListener != null) {
            invalidateListener.invalidated(callback);
        } else {
            refresh();
        }
    }

    /**
     * Keeps the file's extension and directory. For example, a.pdf with newFileName "Report"
     * becomes Report.pdf in the same folder. A blank name, a null or missing file, or a failed
     * rename all return the original file unchanged.
     */
    private File renameReportFile(File file, String newFileName) {
        if (StringUtils.isNotBlank(newFileName) && file != null && file.exists()) {
            String modifiedFileName = newFileName.replaceAll(" ", "\\ ");
            File destFile = new File(file.getParent(), modifiedFileName
                    + "." + FileUtils.getFileExtension(file));
            if (file.renameTo(destFile)) {
                Timber.d("Report file renamed to:" + destFile.getPath());
                file = destFile;
            }
        }
        return file;
    }

    /**
     * Runs OAuth for this list's data source. Success invalidates the list so it reloads with the
     * new token, and failure shows the exception message in a short toast.
     */
    private void startOAuth() {
        OAuthHelper.startOAuth(dataSource.getId(), null, getContext(),
                new AsyncHandler<String>() {
                    @Override
                    public void onSuccess(String response) {
                        notifyInvalidated(SBaseListView.this);
                    }

                    @Override
                    public void onError(Exception exception) {
                        Toast.makeText(getContext(), exception.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void clear() {
        // Delegates to the presenter, which owns the items.
        presenter.clearItems();
    }

    @Override
    public void dataInvalidated() {
        // Redraws every cell after the adapter's data changes.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns null when there is no sub view, or when the lookup or the cast throws. In that case
     * the exception message is logged instead of propagated.
     */
    public CellViewAdapterImpl getAdapter() {
        try {
            if (getSubView() != null) {
                return (CellViewAdapterImpl) getSubView().getCellViewAdapter();
            } else {
                return null;
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        return null;
    }

    public AdvancedControl getAdvancedControl() {
        return advancedControl;
    }

    /**
     * Gallery controls draw cells without a background. Every other control uses the app theme's
     * backgrounds.
     */
    protected CellViewBackgroundProvider getCellViewBackgroundProvider() {
        if (advancedControl instanceof AdvancedGalleryControl) {
            return new CellViewNoBackgroundProvider();
        } else {
            return new DefaultCellViewBackgroundProvider(SnappiiApplication.getAppTheme());
        }
    }

    /**
     * Holder factory that builds cell content from the control's definition. It uses the
     * requestor, so it only works after init has created one.
     */
    protected CellViewHolderFactory getCellViewHolderFactory(CellViewBackgroundProvider cellViewBackgroundProvider) {
        return new CustomCellViewHolderFactory(getAdvancedControl(), new SViewFactory(getContext(), getRequestor()),
                cellViewBackgroundProvider);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public DetailView getDetailView() {
        return detailView;
    }

    @Override
    public ItemEditView getEditView() {
        return itemEditView;
    }

    /**
     * Label shown when the list has no items, sized from the configured initial text size in
     * pixels with a minimum height of the same value. The background is checked in this order:
     * galleries are transparent, shopping carts use the alternate list color, and all others use
     * the list color. The label starts as GONE; init hands it to the sub view via setEmptyView.
     */
    protected View getEmptyView(LayoutInflater inflater) {
        Config cfg = SnappiiApplication.getConfig();
        AppTheme appTheme = SnappiiApplication.getAppTheme();
        float fontSize = ((SnappiiContext) getContext()).getSnappiiResources().getFontSize(cfg.getInitTextSize());

        TextView emptyLabel = (TextView) inflater.inflate(
                R.layout.advanced_list_empty_view, null, false);
        emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        emptyLabel.setMinHeight((int) fontSize);
        emptyLabel.setText(advancedControl.getEmptyDataMessage());
        emptyLabel.setTextColor(appTheme.getListHeaderColor());
        emptyLabel.setTypeface(StylingUtils.getTypeFaceOneOf(appTheme.getGlobalFont(), "Verdana"));
        if (advancedControl instanceof AdvancedGalleryControl) {
            emptyLabel.setBackgroundColor(Color.TRANSPARENT);
        } else {
            emptyLabel.setBackgroundColor(advancedControl instanceof ShoppingCart ?
                    appTheme.getListAltBackgroundColor() : appTheme.getListBackgroundColor());
        }
        emptyLabel.setVisibility(View.GONE);
        return emptyLabel;
    }

    /**
     * Falls back to 0 when no sub view exists.
     */
    public int getFirstVisiblePosition() {
        if (getSubView() != null) {
            return getSubView().getFirstVisiblePosition();
        } else {
            return 0;
        }
    }

    protected AdvancedListPresenter getPresenter() {
        return presenter;
    }

    protected NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    public SViewListener getSViewListener() {
        return sViewListener;
    }

    public SearchListener getSearchListener() {
        return searchListener;
    }

    /**
     * Uses the control's email button title when it is not blank. Otherwise it uses the localized
     * "shareButton" string, defaulting to "Share".
     */
    protected String getShareButtonCustomTitle() {
        if (StringUtils.isNotBlank(advancedControl.getEmailButtonTitle())) {
            return advancedControl.getEmailButtonTitle();
        }
        return Utils.getLocalString("shareButton", "Share");
    }

    /**
     * Captures the first visible item and its in-item coordinate. loadState restores them after
     * the next data load.
     */
    @Override
    public Serializable getState() {
        ListState state = new ListState();
        state.firstVisiblePosition = getFirstVisiblePosition();
        state.scrollCoordinateInFirstView = scrollCoordinateInFirstView;
        return state;
    }

    protected abstract IAdvancedListSubView getSubView();

    @Override
    public ToolbarViewWrapper getToolbar() {
        return toolbarView;
    }

    /**
     * The header panel is hidden only for FRAME gallery controls whose show-header flag is off;
     * those get a NoToolbarView. The inflated layout is returned either way. Advanced search needs
     * both the searchable and show-button flags. Sort needs the control to be sortable and not
     * always applying server sort options.
     */
    protected View getToolbarLayout(LayoutInflater inflater) {
        boolean showHeaderPanel = true;
        if (ControlType.FRAME.equals(advancedControl.getControlType())
                && advancedControl instanceof AdvancedGalleryControl) {
            showHeaderPanel = ((AdvancedGalleryControl) advancedControl).isShowHeaderPanel();
        }
        LinearLayout ret = (LinearLayout) inflater.inflate(R.layout.list_toolbar, null, false);
        if (showHeaderPanel) {
            toolbarView = new ToolbarView(ret, this,
                    this, advancedControl.isShowRefreshButton(),
                    advancedControl.isShowSimpleSearch(),
                    (advancedControl.isSearchable() && advancedControl.isShowAdvancedSearchButton()),
                    advancedControl.isSortable() && !advancedControl.isAlwaysApplyServerSortOptions(),
                    getShareButtonCustomTitle(),
                    advancedControl.getControlId());
        } else {
            toolbarView = new NoToolbarView();
        }
        return ret;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void hideItemLoadingIndicator() {
        // Assumes an adapter exists, because getAdapter may return null.
        getAdapter().removeProgressView();
    }

    @Override
    public void hideLoading() {
        hideOverlay();
    }

    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    /**
     * Inflated with this view as parent, so its layout params are resolved, but not attached; init
     * adds it. The tint is the theme background at one-third alpha (0.33), and the overlay starts
     * hidden.
     */
    protected FrameLayout inflateOverlay(LayoutInflater inflater) {
        FrameLayout overlay = (FrameLayout) inflater.inflate(R.layout.progress_overlay, this, false);
        overlay.setFocusableInTouchMode(true);
        overlay.setFocusable(false);
        overlay.setBackgroundColor(
                ColorUtils.adjustAlpha(SnappiiApplication.getAppTheme().getBackgroundColor(), 0.33f));
        overlay.setVisibility(View.GONE);
        return overlay;
    }

    protected abstract void inflateSubView(LayoutInflater inflater, ViewGroup viewGroup);

    /**
     * Order matters here. The toolbar is built first so toolbarView exists. The empty view is
     * added to the frame before the sub view, so the sub view draws above it. The overlay is added
     * last so it covers everything. The requestor is created after the sub view's init, so
     * initAdapter, which needs it for the holder factory, must be called after this method.
     */
    public void init(AdvancedControl control, DetailView detailView,
                     ItemEditView editView) {
        this.advancedControl = control;
        this.detailView = detailView;
        this.itemEditView = editView;
        this.dataSource = SnappiiApplication.getConfig().getDataSourceById(
                advancedControl.getDataSourceId());

        controlId = advancedControl.getControlId();

        // Vertical container: toolbar on top, then the list frame filling the remaining space.
        LinearLayout mandatory = new LinearLayout(getContext());
        mandatory.setOrientation(LinearLayout.VERTICAL);
        mandatory.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        LayoutInflater inflater = LayoutInflater.from(getContext());

        mandatory.addView(getToolbarLayout(inflater),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout listFrame = new FrameLayout(getContext());
        View emptyView = getEmptyView(inflater);
        listFrame.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        inflateSubView(inflater, listFrame);

        getSubView().init();
        getSubView().setEmptyView(emptyView);
        getSubView().setScrollChangedListener(this);
        mandatory.addView(listFrame,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        addView(mandatory,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = inflateOverlay(inflater);
        refreshProgressBar = overlay.findViewById(R.id.refresh_progress_bar);
        addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        requestor = new NewSnappiiRequestor();

        // Lets this view take focus before its children are offered it.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Builds the background provider, then the holder factory, then the adapter. The adapter
     * reports invalidations back here, so they flow through notifyInvalidated. setAdapter wires
     * the click listener.
     */
    @Override
    public void initAdapter(CheckableDataProvider dataProvider, CellViewAdapter.EditPermissions editPermissions) {
        CellViewBackgroundProvider cellViewBackgroundProvider = getCellViewBackgroundProvider();
        CellViewHolderFactory cellViewHolderFactory = getCellViewHolderFactory(cellViewBackgroundProvider);
        CellViewAdapterImpl adapter = new CellViewAdapterImpl(getContext(), cellViewHolderFactory, dataProvider);
        adapter.setInvalidateListener(this);
        adapter.setEditPermissions(editPermissions);
        setAdapter(adapter);
    }

    @Override
    public void invalidated(Object callback) {
        notifyInvalidated(callback);
    }

    @Override
    public boolean isShowAdd() {
        // Needs a data source, the add permission, an add command on the data source, and a type
        // other than FAVORITES. The non-short-circuit & still evaluates the type check when the
        // permission test is false, but the result is the same.
        return dataSource != null
                && ((advancedControl.isUserHasAddPermission()
                && dataSource.getDataSourceActionsProvider().isHasAddCommand())
                & dataSource.getType() != DataSource.Type.FAVORITES
        );
    }

    public boolean isShowDelete() {
        // Dereferences dataSource, so it relies on a data source being present.
        return allowDelete() && dataSource.getDataSourceActionsProvider().isHasDeleteCommand();
    }

    @Override
    public boolean isShowEdit() {
        // The Edit button needs a data source, at least one item, and either update or delete
        // being allowed.
        return dataSource != null && getAdapter() != null && getAdapter().getItemCount() > 0 &&
                (isShowUpdate() || isShowDelete());
    }

    @Override
    public boolean isShowSelectAll() {
        return getAdapter() != null && getAdapter().getItemCount() > 0;
    }

    @Override
    public boolean isShowShare() {
        // Sharing needs the control flag, a data source and at least one item.
        return advancedControl.isShowShareButton() && dataSource != null
                && getAdapter() != null
                && getAdapter().getItemCount() > 0;
    }

    public boolean isShowUpdate() {
        // allowUpdate already guards against a null data source before the command check.
        return allowUpdate() && dataSource.getDataSourceActionsProvider().isHasUpdateCommand();
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void itemChanged(int position) {
        getAdapter().notifyItemChanged(position);
    }

    @Override
    public void itemRangeChanged(int positionStart, int itemCount) {
        getAdapter().notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void loadState(Serializable data) {
        // Any other state type is ignored. Negative positions are skipped. For example, a state of
        // (5, -12) queues restoreScroll(5, -12) to run after the next data load, when the items
        // exist to scroll to.
        if (data instanceof ListState) {
            ListState listState = (ListState) data;
            int firstVisiblePosition = listState.firstVisiblePosition;
            int scrollCoordinateInFirstView = listState.scrollCoordinateInFirstView;

            if (firstVisiblePosition >= 0) {
                afterDataLoaded.add(() -> restoreScroll(firstVisiblePosition, scrollCoordinateInFirstView));
            }
        }
    }

    /**
     * Only FRAME controls whose sub view can expand ask for a new layout after loads.
     */
    public boolean needAdjustHeight() {
        return advancedControl.getControlType() == ControlType.FRAME
                && getSubView() != null && getSubView().canExpand();
    }

    protected void notifyValueChanged(SValue value) {
        // The null check covers the time after onDestroyView, which clears the listener.
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    @Override
    public boolean onActivityResult(SBundle result) {
        // Returns false for every result.
        return false;
    }

    @Override
    public void onAdd() {
        presenter.addItem();
    }

    @Override
    public void onAdvancedSearch() {
        // Requires the context to be an Activity. The dialog receives this control's id under
        // "guid" and refreshes this view when done.
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AdvancedSearchFragment advancedSearchFragment = new AdvancedSearchFragment();
        advancedSearchFragment.setRefreshable(this);

        Bundle bundle = new Bundle();
        bundle.putString("guid", advancedControl.getControlId());
        advancedSearchFragment.setArguments(bundle);
        advancedSearchFragment.show(ft, "dialog");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is undone in both onDetachedFromWindow and onDestroyView.
        DataSourceManager.getInstance().registerInvalidateListener(
                this, advancedControl.getDataSourceId());
        presenter.onAttachedToWindow();
    }

    @Override
    public void onCancel() {
        onCloseShare();
    }

    @Override
    public void onCloseShare() {
        // Reverses onShare: removes the select-all observer, clears the selection state on cells,
        // then tells the presenter.
        unregisterSelectAllObserver();
        getAdapter().setCellViewState(CellViewState.NONE);
        presenter.onCloseShare();
    }

    @Override
    public void onDataLoaded() {
        // The toolbar is refreshed first so its buttons reflect the new item count.
        toolbarView.toolbarUpdate();

        // Each queued task is posted to run after this call returns and is removed through the
        // iterator. This empties the queue without a concurrent modification error.
        Iterator<Runnable> iterator = afterDataLoaded.iterator();
        while (iterator.hasNext()) {
            post(iterator.next());
            iterator.remove();
        }

        // Frame controls whose height depends on content are laid out again.
        if (needAdjustHeight()) {
            requestLayout();
        }
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId,
                                        Reason reason,
                                        List<String> foreignKeyDataSourceIds,
                                        Map<String, String> params) {
        // Moves handling onto the handler's thread. The params map is not passed on to the
        // presenter.
        handler.post(() -> presenter.onDataSourceInvalidated(dataSourceId, reason, foreignKeyDataSourceIds));
    }

    @Override
    public void onDestroyView() {
        // Teardown order: stop invalidation events, drop pending posted work, release listeners,
        // destroy the presenter, detach the adapter, then free the requestor.
        DataSourceManager.getInstance().unregisterInvalidateListener(this,
                advancedControl.getDataSourceId());
        handler.removeCallbacksAndMessages(null);

        searchListener = null;
        sViewListener = null;
        invalidateListener = null;

        presenter.onDestroy();

        setAdapter(null);
        if (requestor != null) {
            requestor.destroy();
            requestor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.onDetachedFromWindow();
        DataSourceManager.getInstance().unregisterInvalidateListener(this,
                advancedControl.getDataSourceId());
    }

    @Override
    public void onDone() {
        // Mode 0 returns the toolbar to its normal state, and the cells leave edit mode.
        toolbarView.setMode(0);
        getAdapter().setCellViewState(CellViewState.NONE);
        getAdapter().notifyDataSetChanged();

    }

    /**
     * Chooses the cell controls from the permissions. For example, update allowed with delete
     * denied gives EDIT. If neither is allowed the state is NONE, though the toolbar still enters
     * mode 2.
     */
    @Override
    public void onEdit() {
        boolean update = isShowUpdate();
        boolean delete = isShowDelete();

        CellViewState state;

        if (update && delete) {
            state = CellViewState.EDIT_AND_DELETE;
        } else if (update) {
            state = CellViewState.EDIT;
        } else if (delete) {
            state = CellViewState.DELETE;
        } else {
            state = CellViewState.NONE;
        }
        getAdapter().setCellViewState(state);
        toolbarView.setMode(2);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemCheck(int position, boolean selected) {
        presenter.onItemCheck(position, selected);
    }

    @Override
    public void onItemClick(int position) {
        Timber.d("otItemClick");
        presenter.onItemClick(position);
    }

    @Override
    public void onItemDelete(int position) {
        presenter.deleteItem(position);
    }

    @Override
    public void onItemEdit(int position) {
        presenter.editItem(position);
    }

    /**
     * Once the last item is removed the toolbar goes back to mode 0. Otherwise it only refreshes
     * its buttons.
     */
    @Override
    public void onItemRemoved(int position) {
        getAdapter().notifyItemRemoved(position);
        if (getAdapter().getItemCount() > 0) {
            toolbarView.toolbarUpdate();
        } else {
            toolbarView.setMode(0);
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onSButtonClicked(int tag, SFormValue scope, SView view) {
        // Looks up the cell button whose key is the tag as a string, scoped to the given form
        // value. No action runs when no listener matches.
        SButtonActionFactory buttonActionFactory = new SButtonActionFactory();
        Executor listener = buttonActionFactory.setRequestor(requestor)
                .setButtons(advancedControl.getCellControls())
                .setFormValue(scope)
                .setKey(Integer.toString(tag))
                .setParentView(this).getListener(view);
        if (listener != null) {
            listener.execute();
        }
    }

    @Override
    public void onSearchStarted() {
        // Reports the search with empty text under the current controlId.
        if (searchListener != null) {
            searchListener.onSearchStarted(controlId, "");
        }
    }

    @Override
    public void onSelectAll(boolean checked) {
        selectAll(checked);
    }

    @Override
    public void onSend() {
        presenter.onShareClicked();
    }

    @Override
    public void onShare() {
        // The observer is registered before the data-set change below, so its onChanged fires and
        // syncs the select-all button right away.
        presenter.enableShareMode();
        registerSelectAllObserver();
        getAdapter().setCellViewState(CellViewState.SELECTION);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSimpleSearch(String searchString) {
        presenter.search(searchString);
    }

    @Override
    public void onSort() {
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SortFragment sortFragment = new SortFragment();
        sortFragment.setRefreshable(this);

        Bundle bundle = new Bundle();
        bundle.putString("advancedListId", advancedControl.getControlId());
        sortFragment.setArguments(bundle);
        sortFragment.show(ft, "dialog");
    }

    /**
     * Builds an email from the control's address, subject and message, with user tags replaced in
     * the address and message. The report file is renamed first when a report file name is
     * configured.
     */
    @Override
    public void openEmailClient(File reportFile, List<String> attachmentPaths) {
        UserLoginInfo user = SnappiiApplication.getInstance().getUserInfo();
        final String address = UserLoginInfo.replaceUserTags(advancedControl.getEmailAddress(), user);
        final String subject = advancedControl.getSubject();
        final String message = UserLoginInfo.replaceUserTags(advancedControl.getMessage(), user);
        reportFile = renameReportFile(reportFile, advancedControl.getReportFileName());

        ArrayList<Uri> attachments = Lists.newArrayList(
                FluentIterable.from(attachmentPaths).transform(new Function<String, Uri>() {
                    @Override
                    public Uri apply(String attachmentPath) {
                        Uri attachment = Uri.parse(attachmentPath);
                        String scheme = attachment.getScheme();
                        if (!StringUtils.isEmpty(scheme) && !"file".equals(scheme)) {
                            return attachment;
                        }

                        if (StringUtils.isEmpty(scheme)) {
                            attachment = Uri.parse("file://" + attachment.getPath());
                        }

                        return FileUtils.convertUriForFileProvider(getContext(), new File(attachment.getPath()));
                    }
                }));

        Intent intent;
        // With no extra attachments, ACTION_SEND carries only the report, with its MIME type when
        // known. Otherwise ACTION_SEND_MULTIPLE carries the attachments with the report appended
        // last.
        if (attachments.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND);
            String type = FileUtils.getMimeType(getContext(), reportFile);
            if (StringUtils.isNotBlank(type) && attachmentPaths.isEmpty()) {
                intent.setType(type);
            }
            intent.putExtra(Intent.EXTRA_STREAM, FileUtils.convertUriForFileProvider(getContext(), reportFile));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("plain/text");
            attachments.add(FileUtils.convertUriForFileProvider(getContext(), reportFile));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }
        // The address goes in as a one-element array, which is the form EXTRA_EMAIL expects.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        getContext().startActivity(Intent.createChooser(intent, ""));
    }

    @Override
    public void refresh() {
        // Every refresh path, including invalidation without a parent listener and OAuth success,
        // ends in a presenter reload.
        presenter.loadData();
    }

    protected void registerSelectAllObserver() {
        getAdapter().registerAdapterDataObserver(selectAllObserver);
    }

    /**
     * Negative positions are ignored. Nothing happens without a sub view.
     */
    public void restoreScroll(final int firstVisiblePosition, final int scrollCoordinateInFirstView) {
        if (firstVisiblePosition < 0) {
            return;
        }
        if (getSubView() != null) {
            getSubView().scrollToPosition(firstVisiblePosition, scrollCoordinateInFirstView);
        }
    }


    @Override
    public void scrollChanged(int first, int coordinateOfFirst, int offset) {
        this.scrollCoordinateInFirstView = coordinateOfFirst;
        fireScrollChanged(first, coordinateOfFirst, offset);
    }

    public void selectAll(boolean checked) {
        presenter.selectAll(checked);
    }

    /**
     * The new adapter gets this view as its listener. When clearing, the old adapter's listener is
     * removed first, so detached cells stop calling back here.
     */
    public void setAdapter(CellViewAdapterImpl adapter) {
        if (adapter != null) {
            adapter.setListener(this);
        }
        IAdvancedListSubView subView = getSubView();
        if (subView != null) {
            if (adapter == null) {
                ((CellViewAdapterImpl) subView.getCellViewAdapter()).setListener(null);
            }
            subView.setCellViewAdapter(adapter);
        }
    }

    /**
     * Clickability goes to the sub view only; this frame's own clickable state is left unchanged.
     */
    @Override
    public void setClickable(boolean clickable) {
        if (getSubView() != null) {
            getSubView().setClickable(clickable);
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    @Override
    public void setPresenter(AdvancedListPresenter presenter) {
        this.presenter = presenter;
    }

    public void setProgressBarVisibility(boolean visible) {
        // Affects only the bar inside the overlay. The overlay's own visibility is controlled
        // separately by showOverlay and hideOverlay.
        refreshProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    @Override
    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public void setToolbarMode(int mode) {
        toolbarView.setMode(mode);
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * Cases are checked in order. An expired token, either directly or as the cause, starts OAuth
     * and shows no toast. Next, an API exception or any error with a message uses that message.
     * Otherwise, when offline, the localized disconnected text is shown. A blank message shows
     * nothing.
     */
    @Override
    public void showDataLoadingError(Throwable error) {
        toolbarView.toolbarUpdate();

        String message = null;
        if (error instanceof AuthenticationTokenExpiredException ||
                error.getCause() instanceof AuthenticationTokenExpiredException) {
            startOAuth();
        } else if (error instanceof SnappiiApiException || error.getMessage() != null) {
            message = error.getMessage();
        } else if (!Utils.isConnected()) {
            message = Utils.getLocalString("internetIsDisconnected");
        }

        if (!StringUtils.isBlank(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }

        if (needAdjustHeight()) {
            requestLayout();
        }
    }

    @Override
    public void showError(Throwable error) {
        showMessage(error.getMessage());
    }

    @Override
    public void showItemLoadingIndicator() {
        getAdapter().showProgressView();
    }

    @Override
    public void showLoading() {
        showOverlay();
    }

    /**
     * The OK button does nothing beyond the dialog's own dismissal.
     */
    @Override
    public void showMessage(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, Utils.getLocalString("okButton", "OK"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }

    public void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPdf(File pdf) {
        // A missing file is ignored. For an existing file, the viewer is granted read access to
        // its provider URI.
        if (pdf.exists()) {
            Uri path = FileUtils.convertUriForFileProvider(getContext(), pdf);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, FileUtils.getMimeType(getContext(), pdf));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void showShareDialog(CharSequence[] items) {
        // The dialog cannot be cancelled by tapping outside, so it closes only through a choice or
        // Cancel. Each item must be a String, because the chosen entry is cast and passed to the
        // presenter.
        new AlertDialog.Builder(getContext()).setTitle(Utils.getLocalString("shareOptionsTitle", "Share"))
                .setCancelable(false)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView listView = ((AlertDialog) dialog).getListView();
                        String selectedItem = (String) listView.getItemAtPosition(which);
                        presenter.share(selectedItem);
                    }
                })
                .setNegativeButton(Utils.getLocalString("cancelButton"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    protected void unregisterSelectAllObserver() {
        getAdapter().unregisterAdapterDataObserver(selectAllObserver);
    }

    /**
     * Keeps the select-all button in step with full and range changes in the adapter. Insertions
     * and removals do not trigger a sync.
     */
    final RecyclerView.AdapterDataObserver selectAllObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    presenter.syncSelectAllButtonState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    presenter.syncSelectAllButtonState();
                }
            };

    /**
     * Saved scroll position returned by getState and read back by loadState.
     */
    static class ListState implements Serializable {
        private static final long serialVersionUID = 3930080172898979564L;

        int firstVisiblePosition;
        int scrollCoordinateInFirstView;
    }

    /**
     * Told when a search starts, with the list's control id and the search text.
     */
    public interface SearchListener {
        void onSearchStarted(String controlId, String text);
    }
}
