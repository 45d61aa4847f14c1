/*
 * Builds the on-screen view for each configured control. createView tests the control's runtime
 * type against a fixed chain of instanceof checks and hands it to the matching view class, often
 * with a presenter, the shared requestor or the optional datasource item. Advanced list, gallery
 * and calendar controls take a separate path that assembles a list view, an item edit view, a
 * detail view and a presenter. That path swaps in favorites variants when FavoritesUtils marks the
 * control as a favorites control. Every returned view is tagged with its control id, and a branch
 * that yields no view makes createView throw.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AbstractListInput;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.controls.AdvancedList;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.CommunityControl;
import com.solrafen.snappii.config.controls.CommunityQuestionControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.CountInput;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingButton;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.EmailPhotoButton;
import com.solrafen.snappii.config.controls.FavoritesControl;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.FormReportList;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.LoginButton;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.config.controls.MapButton;
import com.solrafen.snappii.config.controls.MapNearbyControl;
import com.solrafen.snappii.config.controls.MoreTabControl;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultilineEntryInput;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.NearbyBusinessListControl;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.config.controls.NearbyItemControl;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.config.controls.NotificationItemControl;
import com.solrafen.snappii.config.controls.NotificationsControl;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.QRScannerButton;
import com.solrafen.snappii.config.controls.RSSReaderButton;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.ReminderButton;
import com.solrafen.snappii.config.controls.RemoveAccountButton;
import com.solrafen.snappii.config.controls.ReviewListControl;
import com.solrafen.snappii.config.controls.ScannerDetailControl;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.config.controls.SectionBreaker;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.config.controls.ShoppingCart;
import com.solrafen.snappii.config.controls.SignupButton;
import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.config.controls.dynamic.AdvancedAddressList;
import com.solrafen.snappii.config.controls.dynamic.AdvancedCardList;
import com.solrafen.snappii.config.controls.dynamic.RSSItemControl;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.mvpPresenters.AdvancedLabelPresenter;
import com.solrafen.snappii.ui.mvpPresenters.SimpleLabelPresenter;
import com.solrafen.snappii.ui.mvpPresenters.StartStopTrackingPresenter;
import com.solrafen.snappii.ui.mvpPresenters.StopTrackingPresenter;
import com.solrafen.snappii.ui.view.MultiTab.MultiTabView;
import com.solrafen.snappii.ui.view.MultilineEntry.MultilineEntryView;
import com.solrafen.snappii.ui.view.MultiplePhotoInput.MultiplePhotoPresenter;
import com.solrafen.snappii.ui.view.MultiplePhotoInput.SMultiplePhotoView;
import com.solrafen.snappii.ui.view.PDFForms.PdfViewer;
import com.solrafen.snappii.ui.view.advanced.list.FavoritesDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AddressListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenterImpl;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CalendarDataPager;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CalendarPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CardListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataPager;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceInteractor;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceLoader;
import com.solrafen.snappii.ui.view.advanced.list.presenter.FavoritesLoader;
import com.solrafen.snappii.ui.view.advanced.list.presenter.FavoritesPresenterWrapper;
import com.solrafen.snappii.ui.view.advanced.list.presenter.FormReportListInteractorImpl;
import com.solrafen.snappii.ui.view.advanced.list.presenter.FormReportListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.GallerySplitScreenPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.ShoppingCartPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.TableSelectionPresenterImpl;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.advanced.list.view.DefaultItemEditView;
import com.solrafen.snappii.ui.view.advanced.list.view.DetailView;
import com.solrafen.snappii.ui.view.advanced.list.view.EmptyItemEditView;
import com.solrafen.snappii.ui.view.advanced.list.view.FavoritesDetailView;
import com.solrafen.snappii.ui.view.advanced.list.view.FavoritesItemEditView;
import com.solrafen.snappii.ui.view.advanced.list.view.FullscreenDetailView;
import com.solrafen.snappii.ui.view.advanced.list.view.ItemEditView;
import com.solrafen.snappii.ui.view.advanced.list.view.NoDetailView;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedCardListView;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedGalleryGrid;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedGallerySplitScreen;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedHorizontalGallery;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.snappii.ui.view.advanced.list.view.SFormReportListView;
import com.solrafen.snappii.ui.view.advanced.list.view.SShoppingCartView;
import com.solrafen.snappii.ui.view.advanced.list.view.STableSelectionView;
import com.solrafen.snappii.ui.view.advanced.list.view.SplitScreenDetailView;
import com.solrafen.snappii.ui.view.advanced.map.AdvancedMapView;
import com.solrafen.snappii.ui.view.advanced.map.FavoritesMapView;
import com.solrafen.snappii.ui.view.advanced.map.GeotrackingMapView;
import com.solrafen.snappii.ui.view.calendar.SCalendarView;
import com.solrafen.snappii.ui.view.calendar.SFramedCalendarView;
import com.solrafen.snappii.ui.view.chart.SChartsView;
import com.solrafen.snappii.ui.view.form.FormValueDatabaseInteractor;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.ui.view.qrscanner.SQRCodeDetailsView;
import com.solrafen.snappii.ui.view.qrscanner.SQRScannerView;
import com.solrafen.snappii.ui.view.reminder.SRemindersListView;
import com.solrafen.snappii.utils.FavoritesUtils;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Holds no per-view state beyond the context reference and the requestor, so one instance can
 * build any number of views; each call creates fresh views, presenters and helpers.
 */
public class SViewFactory {
    /**
     * Weak so the factory does not keep the context alive on its own. createView and
     * createDefaultButton dereference it on every call, and createView also casts it to
     * SnappiiContext, so the context must implement that type and still be reachable whenever
     * views are created.
     */
    private final WeakReference contextRef;
    /**
     * One requestor handed to every loader, presenter and view below that takes one, so all of
     * them share the same instance.
     */
    private final NewSnappiiRequestor requestor;

    public SViewFactory(Context context, NewSnappiiRequestor requestor) {
        this.contextRef = new WeakReference(context);
        this.requestor = requestor;
    }

    /**
     * Chooses how an advanced control shows a selected item. For example, an AdvancedList whose
     * detail view control id names a form gets a FullscreenDetailView over that UniversalForm,
     * while the same list with a null or empty id gets a NoDetailView. Favorites wrapping happens
     * only after a real detail form was resolved, because the NoDetailView return exits before it.
     */
    private DetailView createAdvancedControlDetailView(Context context, AdvancedControl advancedControl, boolean isFavoritesControl) {
        DetailView detailView;
        // StringUtils.isEmpty treats both null and an empty string as missing. The five listed
        // control types never get a detail view, whatever id they carry.
        if (StringUtils.isEmpty(advancedControl.getDetailViewControlId())
                || advancedControl instanceof ShoppingCart
                || advancedControl instanceof AdvancedAddressList
                || advancedControl instanceof AdvancedCardList
                || advancedControl instanceof TableSelectionControl
                || advancedControl instanceof FormReportList) {
            return new NoDetailView();
        }
        Config config = SnappiiApplication.getConfig();
        // The detail id is expected to name a UniversalForm in the app config; the cast throws
        // ClassCastException if it names another control type.
        UniversalForm detailForm = (UniversalForm)config.getControlById(advancedControl.getDetailViewControlId());
        if (advancedControl instanceof AdvancedGalleryControl) {
            AdvancedGalleryControl gallery = (AdvancedGalleryControl)advancedControl;
            // split screen gallery shows the detail form beside the gallery
            if (gallery.getGalleryMode() == 1) {
                // Only the split-screen case builds a FormView up front, on the same context; the
                // fullscreen variants receive just the form config and the owning control id.
                final FormView formView = fromUniversalForm(context, detailForm);
                detailView = new SplitScreenDetailView(formView, advancedControl.getControlId());
            } else {
                detailView = new FullscreenDetailView(detailForm, advancedControl.getControlId());
            }
        } else {
            // Every non-gallery control that reaches this point, calendars and plain lists
            // included, uses the fullscreen detail form.
            detailView = new FullscreenDetailView(detailForm, advancedControl.getControlId());
        }
        if (isFavoritesControl) {
            // The wrapper takes whichever split-screen or fullscreen view was already chosen, so
            // favorites behaviour layers on top of either.
            detailView = new FavoritesDetailView(detailView);
        }
        return detailView;
    }

    /**
     * Builds the data pipeline for an advanced control: an interactor, a pager over it, a
     * provider, and a loader that fetches through the shared requestor. It then picks a presenter
     * by control type that receives all of these plus the view. The same interactor instance goes
     * to both the pager and the presenter.
     */
    private AdvancedListPresenter createAdvancedControlPresenter(AdvancedControlView view, AdvancedControl control, DatasourceItem datasourceItem, boolean isFavoritesControl) {
        DataSourceInteractor datasourceInteractor = new DataSourceInteractor();
        AdvancedListPresenterImpl presenter = null;
        DataSourceDataPager dataSourceDataPager;
        // Calendars page their data through CalendarDataPager; every other control uses the plain
        // datasource pager.
        if (control instanceof CalendarButton) {
            dataSourceDataPager = new CalendarDataPager(datasourceInteractor);
        } else {
            dataSourceDataPager = new DataSourceDataPager(datasourceInteractor);
        }
        DataSourceLoader loader;
        DataSourceDataProvider dataProvider = null;
        // Favorites controls swap both provider and loader. FavoritesLoader needs the provider
        // typed as FavoritesDataProvider, and the cast holds because it is the instance created on
        // the previous line.
        if (isFavoritesControl) {
            dataProvider = new FavoritesDataProvider();
            loader = new FavoritesLoader((FavoritesDataProvider) dataProvider, requestor, dataSourceDataPager);
        } else {
            dataProvider = new DataSourceDataProvider();
            loader = new DataSourceLoader(dataProvider, requestor, dataSourceDataPager);
        }
        // The first matching instanceof wins, so a control that matched several of these types
        // would get the earliest branch's presenter. FormReportList is the only presenter given a
        // second interactor, a fresh FormReportListInteractorImpl, alongside the shared datasource
        // interactor.
        if (control instanceof ShoppingCart) {
            presenter = new ShoppingCartPresenter(control, datasourceItem, dataProvider, loader, requestor, datasourceInteractor, view);
        } else if (control instanceof AdvancedAddressList) {
            presenter = new AddressListPresenter(control, datasourceItem, dataProvider, loader, requestor, datasourceInteractor, view);
        } else if (control instanceof AdvancedCardList) {
            presenter = new CardListPresenter(control, datasourceItem, dataProvider, loader, requestor, datasourceInteractor, view);
        } else if (control instanceof TableSelectionControl) {
            presenter = new TableSelectionPresenterImpl(control, datasourceItem, dataProvider, loader, requestor, datasourceInteractor, view);
        } else if (control instanceof FormReportList) {
            presenter = new FormReportListPresenter(control, datasourceItem, dataProvider, loader,
                    requestor, new FormReportListInteractorImpl(), datasourceInteractor, view);
        } else if (control instanceof AdvancedList) {
            presenter = new AdvancedListPresenterImpl(control, datasourceItem, dataProvider, loader, requestor, datasourceInteractor, view);
        } else if (control instanceof AdvancedGalleryControl) {
            final AdvancedGalleryControl gallery = (AdvancedGalleryControl)control;
            // Gallery modes 0 (grid) and 2 (horizontal) share the plain list presenter, while mode
            // 1 (split screen) uses GallerySplitScreenPresenter. Any other mode matches no case
            // and leaves presenter null.
            switch (gallery.getGalleryMode()) {
                case 0 :
                    presenter = new AdvancedListPresenterImpl(gallery, datasourceItem, dataProvider, loader, requestor, datasourceInteractor, view);
                    break;
                case 1 :
                    presenter = new GallerySplitScreenPresenter(gallery, datasourceItem, dataProvider, loader, requestor, datasourceInteractor, view);
                    break;
                case 2 :
                    presenter = new AdvancedListPresenterImpl(gallery, datasourceItem, dataProvider, loader, requestor, datasourceInteractor, view);
                    break;
            }
        } else if (control instanceof CalendarButton) {
            // Calendars are tested last here; their pager was already switched to
            // CalendarDataPager above.
            CalendarButton button = (CalendarButton)control;
            presenter = new CalendarPresenter(button, datasourceItem, dataProvider, loader, requestor, datasourceInteractor, view);
        }

        // Only a presenter that was actually created is wrapped, so a control matching no branch
        // yields null rather than a wrapper around nothing.
        if (presenter != null && isFavoritesControl) {
            return new FavoritesPresenterWrapper(presenter);
        }
        return presenter;
    }

    /**
     * Assembles a complete advanced control view. It picks the list view class by control type,
     * then attaches an item edit view, a detail view and a presenter built for the same favorites
     * setting. Returns null when no view class fits, for example a gallery whose mode is not 0, 1
     * or 2, which createView then reports as an unsupported view.
     */
    private SView createAdvancedControlView(Context context, AdvancedControl control, DatasourceItem datasourceItem) {
        SBaseListView view = null;
        if (control instanceof ShoppingCart) {
            view = new SShoppingCartView(context);
        } else if (control instanceof AdvancedAddressList) {
            // Address lists share the plain list view with AdvancedList. They differ only in
            // getting AddressListPresenter and always a NoDetailView.
            view = new SAdvancedListView(context);
        } else if (control instanceof AdvancedCardList) {
            view = new SAdvancedCardListView(context);
        } else if (control instanceof TableSelectionControl) {
            view = new STableSelectionView(context);
        } else if (control instanceof FormReportList) {
            view = new SFormReportListView(context);
        } else if (control instanceof AdvancedList) {
            view = new SAdvancedListView(context);
        } else if (control instanceof AdvancedGalleryControl) {
            // The mode number selects the layout: 0 grid, 1 split screen, 2 horizontal. The same
            // numbers drive the presenter and detail view choices, so mode 1 gets a split-screen
            // view, presenter and detail view together.
            int mode = ((AdvancedGalleryControl)control).getGalleryMode();
            if (mode == 0) {
                view = new SAdvancedGalleryGrid(context);
            } else if (mode == 1) {
                view = new SAdvancedGallerySplitScreen(context);
            } else if (mode == 2) {
                view = new SAdvancedHorizontalGallery(context);
            }
        } else if (control instanceof CalendarButton) {
            // FramedCaledarButton is tested inside the CalendarButton branch, so a framed calendar
            // reaches the framed view only because it is also a CalendarButton.
            if (control instanceof FramedCaledarButton) {
                view = new SFramedCalendarView(context);
            } else {
                view = new SCalendarView(context);
            }
        }
        // Logged at debug level only; the caller turns the null into an exception.
        if (view == null) {
            Timber.d("AdvancedControl is wrong");
            return null;
        }

        // Computed once and passed to all three helper builders, so the edit view, detail view and
        // presenter agree on favorites mode.
        boolean isFavoritesControl = FavoritesUtils.isFavoritesControl(control);
        ItemEditView editView = createAdvancedItemEditView(context, control, isFavoritesControl);
        DetailView detailView = createAdvancedControlDetailView(context, control, isFavoritesControl);
        // The view is initialised with its control and helpers before the presenter is built on
        // it, so the presenter receives a view that already holds them.
        view.init(control, detailView, editView);
        createAdvancedControlPresenter(view, control, datasourceItem, isFavoritesControl);
        return view;
    }

    /**
     * Picks the editor for list items. An AdvancedCardList marked as favorites gets a
     * FavoritesItemEditView, but a ShoppingCart gets EmptyItemEditView even as a favorites
     * control, because the type check comes first. Address and card lists get an edit view even
     * though they never get a detail view.
     */
    private ItemEditView createAdvancedItemEditView(Context context, AdvancedControl control, boolean isFavoritesControl) {
        // table selection, shopping cart and form report lists get no item editor
        if (control instanceof TableSelectionControl
                ||control instanceof ShoppingCart
                ||control instanceof FormReportList) {
            return new EmptyItemEditView();
        }
        if (isFavoritesControl) {
            return new FavoritesItemEditView(control, context);
        }
        return new DefaultItemEditView(control);
    }

    /**
     * Uses the factory's weakly held context rather than a passed one, so it relies on that
     * context still being reachable.
     */
    private SCustomButtonView createDefaultButton(Control control) {
        return new SCustomButtonView((Context) contextRef.get(), control);
    }

    /**
     * Builds an inline form: the database interactor is bound to the application context, while
     * the view itself uses the given context for its UI. initView runs before the form is
     * returned, so callers receive a view already holding its config and storage.
     */
    private FormView fromUniversalForm(Context context, UniversalForm universalForm) {
        FormValueDatabaseInteractor databaseInteractor = new FormValueDatabaseInteractor(context.getApplicationContext());
        final FormView formView = new FormView(context);
        formView.initView(universalForm, databaseInteractor);
        return formView;
    }

    /**
     * Maps one control to its view. The chain is order-sensitive because the first matching type
     * wins, so a narrower type must be tested before a broader one it extends. Any control
     * matching no branch falls to a plain custom button, so the exception is thrown only when a
     * matched branch produced null. editMode is used only by simple labels, and datasourceItem
     * only by the branches that pass it on.
     */
    public SView createView(Control control, DatasourceItem datasourceItem, boolean editMode) throws Exception {
        SView view = null;
        // The context must still be reachable and be a SnappiiContext, since the font scale below
        // is read through that cast.
        Context context = (Context) contextRef.get();
        Config config = SnappiiApplication.getConfig();
        // Read on every call, though only advanced labels, multi-tab containers and multiple photo
        // inputs use it.
        double fontScale = ((SnappiiContext)context).getSnappiiResources().getScale();
        if (control instanceof Image) {
            view = SImageView.createView(context, (Image) control);
        } else if (control instanceof Label) {
            Label labelData = (Label) control;
            // Simple labels use a presenter and view pair: the presenter receives the label
            // config, the edit-mode flag and the view.
            SSimpleLabelView simpleLabelView = new SSimpleLabelView(context);
            view = simpleLabelView;
            SimpleLabelPresenter simpleLabelPresenter = new SimpleLabelPresenter(labelData, editMode, simpleLabelView);
        } else if (control instanceof AdvancedLabel) {
            AdvancedLabel labelData = (AdvancedLabel) control;
            AppTheme theme = config.getAppTheme();
            SAdvancedLabelView advLabelView = new SAdvancedLabelView(context);
            view = advLabelView;
            // Advanced labels also need the app theme and the font scale, which are passed through
            // init after construction.
            AdvancedLabelPresenter advancedLabelPresenter = new AdvancedLabelPresenter(labelData, advLabelView);
            advancedLabelPresenter.init(theme, fontScale);
        } else if (control instanceof AdvancedMapControl) {
            // Favorites maps take precedence over tracking. Otherwise isEnableTracking picks
            // between the plain map view and the geotracking map view.
            if (FavoritesUtils.isFavoritesControl((AdvancedControl)control)) {
                view = FavoritesMapView.createView(context, (AdvancedMapControl) control, datasourceItem);
            } else {
                AdvancedMapControl mapControl = (AdvancedMapControl) control;
                if (!mapControl.isEnableTracking())
                    view = AdvancedMapView.createView(context, mapControl, datasourceItem);
                else
                    view = GeotrackingMapView.createView(context, mapControl, datasourceItem);
            }
        } else if (control instanceof AdvancedControl) {
            // Covers lists, galleries, calendars and the other advanced types. A null result here,
            // such as for an unmatched gallery mode, surfaces as the exception at the end.
            view = createAdvancedControlView(context, (AdvancedControl)control, datasourceItem);
        } else if (control instanceof CountInput) {
            CountInput countInputControl = (CountInput) control;
            // True exactly when no datasource item was supplied. The updater factory receives the
            // flag together with the control to choose the count updater implementation.
            boolean escapeDatasOnCreate = datasourceItem == null;
            view = SCountInputView.createView(context, countInputControl,
                    SCountInputView.UpdaterImpFactory.getCountUpdaterImp(escapeDatasOnCreate, countInputControl));
        } else if (control instanceof TextInput) {
            TextInput input = (TextInput)control;
            STextInputView textInputView = (STextInputView) STextInputView.createView(context, input);
            view = textInputView;
            // The instructions presenter is attached only when instructions are configured; the
            // same pattern recurs for multiple-choice lists and multiline entries.
            if (input.getInstructions() != null) {
                TextViewInstructionsPresenter textViewInstructionsPresenter = new TextViewInstructionsPresenter(context, input.getInstructions());
                textInputView.setInstructionsPresenter(textViewInstructionsPresenter);
            }
        } else if (control instanceof DSCalculatedField) {
            view = DSCalculatedFieldView.createView(context, (DSCalculatedField) control);
        } else if (control instanceof CalculatedField) {
            view = SCalculatedFieldView.createView(context, (CalculatedField) control);
        } else if (control instanceof MultipleChoiceList) {
            MultipleChoiceList input = (MultipleChoiceList)control;
            SMultiChoiceView multiChoice = (SMultiChoiceView) SMultiChoiceView.createView(context, input);
            view = multiChoice;
            if (input.getInstructions() != null) {
                TextViewInstructionsPresenter textViewInstructionsPresenter = new TextViewInstructionsPresenter(context, input.getInstructions());
                multiChoice.setInstructionsPresenter(textViewInstructionsPresenter);
            }
        } else if (control instanceof DatetimeInput) {
            view = SDateInputView.createView(context, (DatetimeInput) control);
        } else if (control instanceof BooleanInput) {
            view = SBooleanInputView.createView(context, (BooleanInput) control);
        } else if (control instanceof VideoInput) {
            view = SVideoInputView.createView(context, (VideoInput) control);
        } else if (control instanceof AudioInput) {
            view = SAudioInputView.createView(context, (AudioInput) control);
        } else if (control instanceof AudioPlayer) {
            view = SAudioPLayerView.createView(context, (AudioPlayer) control);
        } else if (control instanceof VideoPlayer) {
            view = SVideoPLayerView.createView(context, (VideoPlayer) control);
        } else if (control instanceof ChartControl) {
            view = SChartsView.createView(context, (ChartControl)control, datasourceItem);
        } else if (control instanceof RadioInput) {
            view = SRadioInputView.createView(context, (RadioInput) control);
        } else if (control instanceof NearbyButton) {
            view = NearbyView.createView(context, (NearbyButton) control, requestor);
        } else if (control instanceof NearbyBusinessListControl) {
            view = NearbyBusinessListView.createView(context, (NearbyBusinessListControl) control, requestor);
        } else if (control instanceof NearbyNoCategoriesButton) {
            view = NearbyNoCategoryBusinessListView.createView(context, (NearbyNoCategoriesButton) control, requestor);
        } else if (control instanceof NearbyItemControl) {
            view = NearbyItemView.createView(context, requestor);
        } else if (control instanceof ReviewListControl) {
            view = ReviewListView.createView(context, requestor);
        } else if (control instanceof SearchButton) {
            view = SearchView.createView(context, (SearchButton) control, requestor);
        } else if (control instanceof FavoritesControl) {
            view = FavoritesView.createView(context, (FavoritesControl) control);
        } else if (control instanceof MapButton) {
            view = MapLocationView.createView(context, (MapButton) control);
        } else if (control instanceof MapNearbyControl) {
            view = MapBusinessView.createView(context, (MapNearbyControl) control, requestor);
        } else if (control instanceof PhotoInput || control instanceof DrawingInput) {
            view = SImageInputView.createView(context, control);
        } else if (control instanceof LocationInput) {
            view = SLocationInputView.createView(context, (LocationInput) control);
        } else if (control instanceof MoreTabControl) {
            view = SMoreTabView.createView(context, (MoreTabControl) control);
        } else if (control instanceof QRScannerButton) {
            // Scanner and scan-detail views are built from the control id and the requestor rather
            // than from the control object.
            view = new SQRScannerView(context, control.getControlId(), requestor);
        } else if (control instanceof ScannerDetailControl) {
            view = new SQRCodeDetailsView(context, control.getControlId(), requestor);
        } else if (control instanceof CodeInput) {
            view = SCodeInputView.createView(context, (CodeInput) control);
        } else if (control instanceof TableInput) {
            view = STableInputView.createView(context, (TableInput) control);
        } else if (control instanceof SelectContactButton) {
            view = new SSelectContactView(context, (SelectContactButton) control);
        } else if (control instanceof EmailPhotoButton) {
            EmailPhotoButton emailPhotoButton = (EmailPhotoButton) control;
            view = new EmailPhotoView(context, emailPhotoButton);
        } else if (control instanceof BrowserButton) {
            view = new SWebView(context, control);
        } else if (control instanceof PDFViewerControl) {
            view = new SWebView(context, control);
        } else if (control instanceof VideoButton) {
            view = new SYoutubeView(context, (VideoButton) control);
        } else if (control instanceof RSSReaderButton) {
            view = new SRSSView(context, control);
        } else if (control instanceof NotificationsControl) {
            view = SNotificationView.createView(context, (NotificationsControl) control);
        } else if (control instanceof NotificationItemControl) {
            view = new SNotificationItemView(context);
        } else if (control instanceof CommunityControl) {
            view = SCommunityView.createView(context, (CommunityControl) control, requestor);
        } else if (control instanceof CommunityQuestionControl) {
            view = SQuestionView.createView(context, (CommunityQuestionControl) control, requestor);
        } else if (control instanceof DrawingButton) {
            view = SDrawView.createView(context, control);
        } else if (control instanceof PDFButton) {
            view = new SPDFButtonView(context, (PDFButton) control);
        } else if (control instanceof AddToFavoritesButton) {
            view = SAddToFavoritesButtonView.createView(context, (AddToFavoritesButton) control, datasourceItem);
        } else if (control instanceof PdfFormControl) {
            // The PDF form viewer takes only the control id, not the control.
            view = new PdfViewer(context, control.getControlId());
        } else if (control instanceof PaymentControl) {
            view = new SPaymentControlView(context, (PaymentControl) control);
        } else if (control instanceof UniversalForm
                && ((UniversalForm)control).getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
            view = fromUniversalForm(context, (UniversalForm)control);
        } else if (control instanceof DocumentUploadInput) {
            view = SDocumentInputView.createView(context, (DocumentUploadInput) control);
        } else if (PdfFormControl.isPdfFormControl(control)) {
            view = new SPdfFormButtonView(context, control);
        } else if (control instanceof FileUploadInput) {
            view = new SDataUploadInputView(context, (FileUploadInput)control);
        } else if (control instanceof TrackingButton) {
            // The tracking view is built first and handed to its presenter. Start/stop and
            // stop-only buttons share this view class but use different presenters.
            STrackingButtonViewContract trackingButton = new STrackingButtonViewContract(context, (TrackingButton) control);
            StartStopTrackingPresenter presenter = new StartStopTrackingPresenter(context, (TrackingButton) control, trackingButton);
            view = trackingButton;
        } else if (control instanceof StopTrackingButton) {
            STrackingButtonViewContract trackingButton = new STrackingButtonViewContract(context, (StopTrackingButton) control);
            StopTrackingPresenter presenter = new StopTrackingPresenter(context, (StopTrackingButton) control, trackingButton);
            view = trackingButton;
        } else if (control instanceof ReminderButton) {
            view = SRemindersListView.createView(context, control);
        } else if (control instanceof SectionBreaker) {
            view = SSectionBreakerView.createView(context, (SectionBreaker) control);
        } else if (control instanceof MultilineEntryInput) {
            MultilineEntryInput input = (MultilineEntryInput)control;
            MultilineEntryView multilineView = MultilineEntryView.createView(context, input);
            if (input.getInstructions() != null) {
                TextViewInstructionsPresenter textViewInstructionsPresenter = new TextViewInstructionsPresenter(context, input.getInstructions());
                multilineView.setInstructionsPresenter(textViewInstructionsPresenter);
            }
            view = multilineView;
        } else if (control instanceof CardInput) {
            // Card inputs get a presenter that holds the shared requestor, and address inputs get
            // one without it; both presenters take the control as an AbstractListInput.
            CardInputPresenter cardInputPresenter = new CardInputPresenter((AbstractListInput)control, requestor);
            view = SCardInputView.createView(context, (CardInput)control, cardInputPresenter);
        } else if (control instanceof AddressInput) {
            AddressInputPresenter addressPresenter = new AddressInputPresenter((AbstractListInput)control);
            view = SAddressInputView.createView(context, (AddressInput)control, addressPresenter);
        } else if (control instanceof RSSItemControl) {
            view = SRSSItemView.createView(context, control);
        } else if (control instanceof DataPreloadButton && ((DataPreloadButton)control).hasOfflineMode()) {
            view = SOfflineButtonProgressView.createView(context, (DataPreloadButton)control);
        } else if (control instanceof MultiTabControl) {
            MultiTabView multiTabContainer = new MultiTabView(context);
            // Multi-tab containers take the font scale at init time rather than through a
            // presenter.
            multiTabContainer.init((MultiTabControl)control, fontScale);
            view = multiTabContainer;
        } else if (control instanceof UniversalForm
                && ((UniversalForm)control).isUseInvisibleFormMode()) {
            SCustomButtonView sCustomButtonView = createDefaultButton(control);
            view = new SViewProgressWrapper(sCustomButtonView, control);
        } else if (control instanceof LoginButton
                || control instanceof LoginControl
                || control instanceof LogoutButton
                || control instanceof RemoveAccountButton
                || control instanceof SignupButton) {
            // Login, login control, logout, account removal and signup controls all share
            // AccountButtonView, which receives the control itself.
            view = new AccountButtonView(context, control);
        } else if (control instanceof MultiplePhotoInput) {
            // Same presenter setup as advanced labels: theme and font scale are passed through
            // init after the view and presenter are linked.
            MultiplePhotoInput multiplePhotoInput = (MultiplePhotoInput)control;
            AppTheme theme = config.getAppTheme();
            SMultiplePhotoView view1 = new SMultiplePhotoView(context);
            MultiplePhotoPresenter presenter = new MultiplePhotoPresenter(multiplePhotoInput, view1);
            presenter.init(theme, fontScale);
            view = view1;
        } else if (control instanceof SelectButton) {
            SCustomButtonView viewButton = createDefaultButton(control);
            view = new SViewProgressWrapper(viewButton, control);
        } else {
            // Fallback for every control no branch claimed, so an unknown type still renders as a
            // custom button instead of failing.
            view = createDefaultButton(control);
        }

        // Only a branch that returned null lands here, and the message includes the control's
        // string form. Otherwise the view is cast to an Android View, which every SView returned
        // here must be, and tagged with its control id so it can be found by that id, for example
        // with findViewWithTag.
        if (view == null) {
            throw new Exception("Unsupported View : " + control);
        } else {
            ((View) view).setTag(control.getControlId());
            return view;
        }
    }
}
