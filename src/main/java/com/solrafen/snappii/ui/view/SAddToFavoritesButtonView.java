/*
 * Wraps a custom button in a progress wrapper and switches it between an add state and a remove
 * state, depending on whether the bound datasource item already has a favorites record. While
 * attached to a window it listens for invalidation of the control's data source. Invalidations
 * that concern this item trigger refresh, which queries favorites on an io thread, applies the
 * result on the main thread and stores the found record's primary key. Subscriptions share one
 * composite that is cleared on detach. Queries only run in REFERENCE favorites mode.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.ViewGroup;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.utils.FavoritesUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SAddToFavoritesButtonView extends SViewProgressWrapper implements Refreshable, DataSourceInvalidateListener {

    private DatasourceItem datasourceItem;
    /**
     * Primary key of the matching favorites record, or empty when none was found; needToRefresh
     * looks for it among the changed names.
     */
    private String favoritesItemPrimaryKey = "";
    private StatesSupporting.ButtonState buttonState;
    /**
     * Holds the in-flight favorites query and anything passed to addSubscription; clear() disposes
     * them but keeps the composite usable after reattaching.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Looked up in init from the configured linked id; when present, its title replaces this
     * control's title in the positive state.
     */
    private Control linkedControl;


    public SAddToFavoritesButtonView(SCustomButtonView view, AddToFavoritesButton control) {
        super(view, control);
    }

    /**
     * Makes the wrapper fill its parent and binds the item whose favorite status refresh will
     * query.
     */
    public static SAddToFavoritesButtonView createView(Context context, AddToFavoritesButton control, DatasourceItem item) {
        SCustomButtonView view = new SCustomButtonView(context, control);
        SAddToFavoritesButtonView favoritesView = new SAddToFavoritesButtonView(view, control);
        favoritesView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        favoritesView.setDatasourceItem(item);
        return favoritesView;
    }

    private Control getLinkedControl() {
        return linkedControl;
    }

    @Override
    protected void init() {
        super.init();
        AddToFavoritesButton control = (AddToFavoritesButton) getControl();
        String controlId = control.getLinkedControlId();
        if (StringUtils.isNotBlank(controlId)) {
            Config config = SnappiiApplication.getConfig();
            linkedControl = config.getControlById(controlId);
        }
        // Starts in POSITIVE (add) until a refresh finds a favorites record; the image and title
        // are not updated here.
        buttonState = StatesSupporting.ButtonState.POSITIVE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AddToFavoritesButton control = (AddToFavoritesButton) getControl();
        final int dataSourceId = control.getDataSourceId();
        // Registration is tied to attachment; onDetachedFromWindow unregisters with the same data
        // source id.
        DataSourceManager.getInstance().registerInvalidateListener(this, dataSourceId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing pending queries here keeps a late result from changing a detached view.
        compositeDisposable.clear();
        final int dataSourceId = ((AddToFavoritesButton) getControl()).getDataSourceId();
        DataSourceManager.getInstance().unregisterInvalidateListener(this, dataSourceId);
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List<String> changedSQLTableOrViewNames, Map<String, String> extra) {
        AddToFavoritesButton control = (AddToFavoritesButton) getControl();
        // Events for other data sources, or while in another favorites mode, are ignored.
        if (dataSourceId == control.getDataSourceId() && control.getFavoritesMode() == FavoritesUtils.FavoritesMode.REFERENCE) {
            if (needToRefresh(reason, changedSQLTableOrViewNames, extra)) {
                // Invalidations may arrive off the main thread, and refresh touches views, so in
                // that case it is posted to this view's message queue.
                if (ViewUtils.isInUIThread()) {
                    refresh();
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        }
    }

    /**
     * True when an added record's "referencePrimaryKey" extra equals this item's key, or when the
     * stored favorites key is among the changed names. For example, with item key "42",
     * Reason.RECORD_ADDED and the extra "42" refresh, but the extra "43" does not.
     */
    private boolean needToRefresh(Reason reason, List<String> changedSQLTableOrViewNames, Map<String, String> extra) {
        String primaryKey = null;
        if (datasourceItem != null) {
            primaryKey = datasourceItem.getPrimaryKey();
        }
        boolean isRecordAdded = reason == Reason.RECORD_ADDED && extra != null && extra.containsKey("referencePrimaryKey") && primaryKey != null && primaryKey.equals(extra.get("referencePrimaryKey"));
        // This case only applies after an earlier refresh has stored a non-empty key.
        boolean isFavoritesRecordRemoved = StringUtils.isNotEmpty(favoritesItemPrimaryKey) && changedSQLTableOrViewNames.contains(favoritesItemPrimaryKey);

        return isRecordAdded || isFavoritesRecordRemoved;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    @Override
    public void refresh() {
        AddToFavoritesButton control = (AddToFavoritesButton) getControl();
        if (control.getFavoritesMode() == FavoritesUtils.FavoritesMode.REFERENCE) {
            if (datasourceItem != null) {
                showLoadingIndicator(true);
                // The callback-based request is wrapped in a Flowable that emits one result. On
                // failure it signals onError, so the subscriber's onError, not onComplete, hides
                // the indicator.
                Flowable<DataSourceSelectResult> flowable = Flowable.create(emitter -> FavoritesUtils.requestFromFavorites(datasourceItem, SnappiiApplication.getInstance().getUserInfo().getID(), control.getDataSourceId(), new AsyncHandler<DataSourceSelectResult>() {
                    @Override
                    public void onSuccess(DataSourceSelectResult item) {
                        emitter.onNext(item);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(Exception e) {
                        emitter.onError(e);
                        emitter.onComplete();
                    }

                }), BackpressureStrategy.BUFFER);

                // The request runs on the io scheduler and results are observed on the main
                // thread, because they change the button and the loading indicator.
                compositeDisposable.add(flowable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSubscriber<DataSourceSelectResult>() {
                            @Override
                            public void onComplete() {
                                showLoadingIndicator(false);
                            }

                            @Override
                            public void onError(Throwable error) {
                                Timber.e(error);
                                showLoadingIndicator(false);
                            }

                            @Override
                            public void onNext(DataSourceSelectResult result) {
                                // A successful result with at least one row means the item is
                                // already a favorite, so the remove state is shown and the first
                                // row's key is kept. Anything else shows the add state and empties
                                // the key.
                                if (result.isSuccess() && result.getTotal() > 0) {
                                    setButtonState(StatesSupporting.ButtonState.NEGATIVE);
                                    DatasourceItem datasourceItem = result.getItems().get(0);
                                    favoritesItemPrimaryKey = datasourceItem.getPrimaryKey();
                                } else {
                                    setButtonState(StatesSupporting.ButtonState.POSITIVE);
                                    favoritesItemPrimaryKey = "";
                                }
                            }
                        }));
            }
        }
    }

    public StatesSupporting.ButtonState getButtonState() {
        return buttonState;
    }

    /**
     * When the view has no value, the state is not stored and nothing changes.
     */
    public void setButtonState(StatesSupporting.ButtonState buttonState) {
        SImageValue value = (SImageValue) getValue();
        if (value == null) {
            Timber.d("Value of AddToFavoritesButton is null");
            return;
        }
        this.buttonState = buttonState;
        AddToFavoritesButton control = (AddToFavoritesButton) getControl();

        String imagePath;
        String textValue;
        // NEGATIVE uses the remove image and title. Any other state uses the add image, with the
        // linked control's title when one exists, else this control's title.
        if (buttonState == StatesSupporting.ButtonState.NEGATIVE) {
            imagePath = control.getRemoveImageUrl();
            textValue = control.getRemoveTitle();
        } else {
            imagePath = control.getImageUrl();
            if (getLinkedControl() != null) {
                textValue = getLinkedControl().getTitle();
            } else {
                textValue = control.getTitle();
            }
        }

        value.setPath(imagePath);
        value.setTextValue(textValue); // set title
        setValue(value);
        // A linked label, if any, is kept showing the same text as the button.
        SView linkedLabel = getLinkedLabel();
        if (linkedLabel != null) {
            SValue labelValue = linkedLabel.getValue();
            labelValue.setTextValue(textValue);
            linkedLabel.setValue(labelValue);
        }
    }

    /**
     * Ties extra subscriptions to this view's lifetime; they are disposed on detach.
     */
    public void addSubscription(Disposable disposable) {
        this.compositeDisposable.add(disposable);
    }
}
