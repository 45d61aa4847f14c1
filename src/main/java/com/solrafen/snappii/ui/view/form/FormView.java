/*
 * Shows a configured form as one or more pages and keeps one shared SFormValue in step with the
 * views on them. setValue clears the content and calls loadData, which works on background
 * threads: it gathers auto-fill values and a datasource item, fills in default values, may load
 * saved database data and wait for a location fix, and builds the formulas manager. onDataLoaded
 * then recalculates and creates the pager. Each created page binds values into its views and
 * registers this view as their listener, so edits reach the formulas and recalculated values reach
 * the views. Runnables queued before any page exists run once a page is created.
 */
package com.solrafen.snappii.ui.view.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.snappii.library.pdf.PdfOverlayBinder;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$NeedIapSubscription;
import com.solrafen.snappii.application.BusMessages$NeedSnappiiSubscription;
import com.solrafen.snappii.application.BusMessages$ShowProgressBar;
import com.solrafen.snappii.application.BusMessages$SubmitFinishedEvent;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.location.LocationStrategy;
import com.solrafen.snappii.asynctask.FormFillingPercent;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AbstractItemsSetInput;
import com.solrafen.snappii.config.controls.AbstractListInput;
import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedList;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.ContainerControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DataMapping;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.MultilineEntryInput;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.PdfControl;
import com.solrafen.snappii.config.controls.PdfForm;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.ShareButton;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.SubmitButton;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TableSelectionDataMapping;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.query.DataQueryWithWhere;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.ResultHandler;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.interfaces.ActivityLifecycleListener;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.HasInputHistory;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.interfaces.InvalidateListener;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.OAuthHelper;
import com.solrafen.snappii.payments.util.CreditCardValidator;
import com.solrafen.snappii.preferences.AppPrefs;
import com.solrafen.snappii.submit.SimpleSubmitterFactory;
import com.solrafen.snappii.submit.Submitter;
import com.solrafen.snappii.submit.SubmitterFactory;
import com.solrafen.snappii.ui.CustomMenuItem;
import com.solrafen.snappii.ui.adapters.BaseFormPageAdapter;
import com.solrafen.snappii.ui.adapters.FormPageAdapter;
import com.solrafen.snappii.ui.fragments.AppMenuProvider;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.SButtonActionFactory;
import com.solrafen.snappii.ui.validation.FormValidator;
import com.solrafen.snappii.ui.validation.ValidationResult;
import com.solrafen.snappii.ui.view.BackButtonListener;
import com.solrafen.snappii.ui.view.DSCalculatedFieldView;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.ui.view.IViewPager;
import com.solrafen.snappii.ui.view.MultiTab.MultiTabView;
import com.solrafen.snappii.ui.view.MultiplePageViewPager;
import com.solrafen.snappii.ui.view.PDFForms.PdfViewer;
import com.solrafen.snappii.ui.view.RadioInputManager;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.SCanBeCleared;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.SCustomButtonView;
import com.solrafen.snappii.ui.view.SMultiChoiceView;
import com.solrafen.snappii.ui.view.SOfflineButtonProgressView;
import com.solrafen.snappii.ui.view.SSearchable;
import com.solrafen.snappii.ui.view.SSelectContactView;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.SinglePageViewPager;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.ui.view.WantToAppMenu;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.snappii.ui.view.pdf.FormMode;
import com.solrafen.snappii.ui.view.pdf.SnappiiPdfFormView;
import com.solrafen.snappii.ui.view.pdf.SnappiiPdfFormViewKt;
import com.solrafen.snappii.utils.InputHistoryManager;
import com.solrafen.snappii.utils.LazyViewsProcessor;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.utils.filter.QueryUtils;
import com.solrafen.snappii.utils.view.TableUtils;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SContainerValue;
import com.solrafen.snappii.values.SDataUploadValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.SOfflineDataPreloadValue;
import com.solrafen.snappii.values.SPdfDocumentValue;
import com.solrafen.snappii.values.SPdfDocumentValueBase;
import com.solrafen.snappii.values.SPdfFormValue;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.STableSelectionButtonValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.STableValueBase;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;
import com.viewpagerindicator.UnderlinePageIndicator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * Implements the callbacks of the formulas manager, the page adapter, child views, buttons,
 * search, paging, lifecycle and data sources. This lets one object route every change between the
 * form value and the views. It also serves as a child SView, so forms nest: a parent handles a
 * nested FormView through setValue, getState/loadState and the notify methods.
 */
public class FormView extends FrameLayout implements SView, ResultHandler.OnDefaultValueRecalculatedListener,
        ResultHandler.OnItemListValueRecalculatedListener,
        ResultHandler.OnValueRecalculatedListener, ResultHandler.OnEnableRecalculatedListener,
        ResultHandler.OnShowRecalculatedListener, ResultHandler.OnShowListRecalculatedListener,
        BaseFormPageAdapter.Listener, SViewListener, UserInputListener, SBaseListView.SearchListener,
        SButtonListener, WaitActivityResult, ViewPager.OnPageChangeListener, Refreshable,
        InvalidateListener, HasSerializableState, ActivityLifecycleListener, ViewLifecycleListener,
        DataSourceInvalidateListener, BackButtonListener, DataPreloadManager.OfflineStateChangeListener {
    /**
     * Starts empty and is set by initView or setControlId. notifySubmitSuccessfullyFinished
     * compares incoming ids against it to decide which form in a nested tree handles a finished
     * submit.
     */
    private String controlId = "";
    private AppMenuProvider appMenuProvider;
    /**
     * The single value tree shared with the page adapter, the formulas manager and the radio input
     * manager. It is replaced only in setValue, and the adapter's reference to it is cleared in
     * destroy.
     */
    private SFormValue formValue = null;
    private FormValueDatabaseInteractor formValueDatabaseInteractor;

    /**
     * Passed to createControlValues and also compared with 1 and 2 in formSave and
     * prepareFormsToSave. It is saved into State and restored by loadState.
     */
    private int type;
    private String parentControlId;
    private boolean showFormFillingPercent = false;
    /**
     * Holds either a MultiplePageViewPager inflated from the layout or a SinglePageViewPager bound
     * to this view, depending on how many pages the adapter has.
     */
    private IViewPager viewPager;
    private UnderlinePageIndicator pageIndicator;
    /**
     * Set by onUserInput. Cleared after a successful submit, a clear, a reset or a close on a
     * submit error. prepareFormsToSave reads it to decide whether this form must be offered for
     * saving.
     */
    private boolean hasUserInput = false;
    /**
     * Both initial values come from a restored State. The scroll value is applied only when the
     * created page index equals initPageNumber and the saved scroll is above zero.
     */
    private int initPageNumber;
    private int initScrollY;
    Control control;
    /** True if we need to calculate formulas. False during initialization */
    private boolean needRecalculate = false;
    /**
     * Ids of calculated fields flagged to recalculate on submit. The field stays null until
     * loadData collects them, and recalculateOnSubmit handles null and empty sets alike by running
     * its callback at once.
     */
    private Set recalculateOnSubmitControlIds;
    /**
     * Select-button targets and DS calculated fields driven by calculate buttons. refreshViews and
     * formClear skip these ids unless the behaviour config asks for manual controls to be
     * refreshed.
     */
    private List manualRefreshedControlIds = new ArrayList<>();
    /**
     * FIFO queue of Runnables such as state restore, navigation, resume, results and submit.
     * onPageCreated drains it, removing each task after it runs, so every task runs once after the
     * next page creation.
     */
    private List afterPageCreatedTasks = new ArrayList<>();
    private OnChangeTitleListener changeTitleListener = null;
    /**
     * Both auto-fill results are kept after loading so that reset can rebuild the same starting
     * values without querying again.
     */
    private DatasourceItem datasourceItemForAutoFill = null;
    private List formLevelAutoFillValues = null;
    private FormBehaviourConfig behaviourConfig = new FormBehaviourConfig();
    /**
     * False from setValue until the first onPageCreated. While it is false, callbacks update only
     * the values, and lifecycle and state methods skip the views.
     */
    private boolean pageCreated;
    @Nullable
    private InvalidateListener invalidateListener;
    private SubmitterFactory submitterFactory;
    @Nullable
    private SViewFactory sViewFactory;
    /**
     * Broadcasts value, enable and visibility changes to child views that implement
     * ContainerDataObserver. Those views register in onPageCreated, and all of them are dropped in
     * destroy.
     */
    private ContainerDataObservable dataObservable;
    protected FormPageAdapter pagerAdapter;
    private TextView fillingPercentView;
    /**
     * Set from the cycle callback given to the formulas manager. A non-null message makes
     * rebuildingContent create the pages without a full recalculation and show a warning dialog.
     */
    private String cyclicFormula;
    private Control cyclicControl;
    private ControlValueFormulasManager formulasManager;
    private RadioInputManager radioInputManager;
    private boolean isDestroyed = false;
    @NonNull
    private CompositeDisposable compositeDisposable;
    /**
     * Clones of the values taken by SaveInitialStateTask. reset(true) adds them back after
     * clearing.
     */
    private List initialValues;
    private Submitter submitter;
    private ProgressBar progressBar;
    /**
     * True between onSubmissionStarted and its finish or error. While it is true, the back button
     * is consumed and datasource invalidations do not reset the form.
     */
    boolean formSubmissionInProgress;
    NeedLoginListener needLoginListener;
    /**
     * Runs posted work on the main thread. setValue and destroy remove all pending callbacks, so
     * scroll and reset posts from an earlier load or a destroyed view are dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SButtonActionFactory buttonListenerFactory = null;
    /**
     * Keys of the map that carries the database-loaded flag and the permission result from one
     * loadData stage to the next.
     */
    private static final String SAVED_STATE_KEY = "savedState";
    private static final String IS_PERMISSION_GRANTED = "isPermissionGranted";

    /**
     * Constructs the FormView
     *
     * @param context {@link Context} context
     */
    public FormView(Context context) {
        // init must run in each constructor, because cleanContent keeps the ProgressBar child that
        // init adds and never creates another one.
        super(context);
        init();
    }

    /**
     * Constructs the FormView
     *
     * @param context {@link Context} context
     * @param attrs   {@link AttributeSet} attributes
     */
    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean onBackButtonPressed() {
        // Returns true, consuming back, while a submission runs. Otherwise it offers the event to
        // the current page's views.
        return formSubmissionInProgress || dispatchBackEventToChildren();
    }

    private void addCustomMenuItems(final int currentPage) {
        // With no menu provider nothing happens. Otherwise the custom items are cleared and
        // rebuilt on each call, so items from the previous page do not linger.
        if (appMenuProvider != null) {
            appMenuProvider.clearAllCustomMenuItems();

            // get views from Current page
            List<SView> views = pagerAdapter.getViewsOnPage(currentPage);

            List<CustomMenuItem> items = new ArrayList<>();
            for (SView v : views) {
                // Only views that implement WantToAppMenu contribute items. An empty result adds
                // nothing.
                if (v instanceof WantToAppMenu) {
                    items.addAll(((WantToAppMenu) v).getCustomMenuItem());
                }
            }

            if (!items.isEmpty()) {
                appMenuProvider.addCustomMenuItems(items);
            }

            // For forms shown as PDF forms, one toggle item is added that names the mode it
            // switches to. Its Runnable switches the adapter mode and then rebuilds the menu, so
            // the toggle's label and icon flip each time.
            if (SnappiiPdfFormViewKt.canDisplayAsPdfForm(control)) {
                CustomMenuItem menuItem = null;

                switch (pagerAdapter.getMode()) {
                    case FORM:
                        menuItem = new CustomMenuItem("PDF", new Runnable() {
                            @Override
                            public void run() {
                                pagerAdapter.switchMode(FormMode.PDF);
                                addCustomMenuItems(currentPage);
                            }
                        });
                        menuItem.icon = getResources().getDrawable(R.drawable.ic_form_mode_pdf);
                        break;
                    case PDF:
                        menuItem = new CustomMenuItem("FORM", new Runnable() {
                            @Override
                            public void run() {
                                pagerAdapter.switchMode(FormMode.FORM);
                                addCustomMenuItems(currentPage);
                            }
                        });
                        menuItem.icon = getResources().getDrawable(R.drawable.ic_form_mode_form);
                        break;
                }

                appMenuProvider.addCustomMenuItem(menuItem);
            }
        }
    }

    private void applyActivityResults(Collection items) {
        // Turns recalculation on while results are delivered, so values the results set trigger
        // formulas, and then restores the previous flag.
        boolean oldNeedRecalculate = wantReceive();
        setNeedRecalculate(true);
        Timber.d("logging sendActivityResults()");
        List<SView> views = pagerAdapter.getAttachedViews();
        for (SView view : views) {
            // A nested FormView receives the whole collection and handles it recursively. Every
            // other view that waits for results receives each bundle in turn, after contact
            // pickers are given the attached views.
            if (view instanceof FormView) {
                ((FormView) view).sendActivityResults(items);
            } else {
                for(SBundle r : (Collection<SBundle>)items) {
                    if (view instanceof WaitActivityResult) {
                        WaitActivityResult waitView =(WaitActivityResult) view;
                        prepareWaitActivity(view);
                        waitView.onActivityResult(r);
                    }
                }
            }
        }
        setNeedRecalculate(oldNeedRecalculate);
    }

    private static void askReportFormat(Context context, final ChooseFormatCallback callback) {
        // Offers three choices with the third ("Both") preselected. OK passes the checked index
        // plus one to fromValue, so picking "PDF" at index 1 yields value 2. The dialog has no
        // other button, so closing it any other way calls no callback and the submit does not
        // start.
        String title = Utils.getLocalString("chooseFormatDialogTitle", "Choose format of report");
        String[] options = {
                Utils.getLocalString("xlsFormat", "Excel"),
                Utils.getLocalString("pdfFormat", "PDF"),
                Utils.getLocalString("bothFormat", "Both"),
        };
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(options, 2, null)
                .setPositiveButton(Utils.getLocalString("OkButton", "Ok"),(dialog, which) -> {
                    callback.onReportFormatSelected(FormSubmitTaskRecord.UserChosenReportType.fromValue(((AlertDialog) dialog).getListView().getCheckedItemPosition() + 1));
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * For every visible share button not limited to predefined sharing, its attached button view
     * is enabled only when some sharing-enabled visible control holds a non-empty value.
     */
    private void checkAndDisableSharingButtons(List views) {
        List<Control> allControls = getAllVisibleControls();
        for (Control c : allControls) {
            if (c instanceof ShareButton) {
                if (!((ShareButton) c).isSharePredefinedOnly()) {
                    for (SView view : (List<SView>) views) {
                        if (view.getControlId().equals(c.getControlId())) {
                            if (view instanceof SCustomButtonView) {
                                ((SCustomButtonView) view).setEnabled(!isShareFormEmpty());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * When no choice is needed, the callback runs at once with DEFAULT. Otherwise it runs after
     * the user confirms the dialog.
     */
    public static void chooseReportFormat(final Context context, UniversalForm control, SFormValue value, final ChooseFormatCallback callback) {
        if (needUserFormatChoice(control, value)) {
            askReportFormat(context, callback);
        } else {
            callback.onReportFormatSelected(FormSubmitTaskRecord.UserChosenReportType.DEFAULT);
        }
    }

    private void cleanContent() {
        Timber.d("cleanContent()");

        // Removes every child except the ProgressBar, so the spinner added by init can be shown
        // again during the next load.
        for (int i = 0, n = getChildCount(); i < n; i++) {
            final View child = getChildAt(i);

            if (!(child instanceof ProgressBar)) {
                removeViewInLayout(child);
            }
        }
    }

    private void clearFilters() {
        // Clears filter values held on the config controls themselves. clearServerFilteredControls
        // then clears the matching on-screen views.
        List<Control> controls = getAllControls();
        for (Control c : controls) {
            if (c instanceof ServerFilteredControl) {
                ((ServerFilteredControl) c).clearFilterValues();
            }
        }
    }

    private void clearServerFilteredControls() {
        // Only filtered controls whose view is attached and can be cleared are affected. Controls
        // on pages not yet created are skipped.
        FluentIterable<ServerFilteredControl> filteredControls = FluentIterable.from(getAllControls()).filter(ServerFilteredControl.class);
        for (ServerFilteredControl filteredControl : filteredControls) {
            SView view = findViewByControlId(((Control) filteredControl).getControlId());
            if (null != view && view instanceof SCanBeCleared) {
                ((SCanBeCleared) view).clear();
            }
        }
    }

    private static List collectManualRefreshedViews(List controls) {
        // Collects the controls that select buttons refresh, plus those calculate-button targets
        // that resolve in the config to DS calculated fields. Plain calculated fields are not
        // included.
        List<String> manualRefreshedViews = new ArrayList<>();
        for (Control control : (List<Control>) controls) {
            if (control instanceof SelectButton) {
                manualRefreshedViews.addAll(((SelectButton) control).getSelectControls());
            } else if (control instanceof CalculateButton) {
                for (String calculatedFieldId : (Set<String>) ((CalculateButton) control).getCalculatedFieldsId()) {
                    if (SnappiiApplication.getConfig().getControlById(calculatedFieldId) instanceof DSCalculatedField) {
                        manualRefreshedViews.add(calculatedFieldId);
                    }
                }
            }
        }
        return manualRefreshedViews;
    }

    private static Set collectRecalculateOnSubmitControls(List<Control> controls) {
        // Gathers ids of calculated fields flagged to recalculate on submit. Controls of other
        // types and unflagged fields are ignored.
        Set result = new HashSet();
        for (Control control : controls) {
            if (control instanceof CalculatedField && ((CalculatedField) control).isRecalculateOnSubmit()) {
                result.add(control.getControlId());
            }
        }
        return result;
    }

    private List createControlValues(DatasourceItem datasourceItem, List pages, List notEmptyValues, int type, int formPageMode) {
        // Builds a map of every control on these pages, nested ones included, and removes those
        // that already have a value. Only missing values are created, so auto-filled or loaded
        // values are never replaced.
        Map<String, Control> allControls = getControlsOnAllPages(pages);
        for (SValue notEmptyValue : (List<SValue>) notEmptyValues) {
            allControls.remove(notEmptyValue.getControlId());
        }
        List result = new ArrayList();
        for (Control control : allControls.values()) {
            // For type 1 with page mode 2, form inputs are created with the database-select flag
            // set. In mode 2, table inputs also get the flag whatever the type. All other
            // combinations pass false.
            boolean needSelectFromDb = type == 1 && formPageMode == 2 && control instanceof FormInput;
            result.add(SValueFactory.createControlValue(control, datasourceItem, needSelectFromDb || (formPageMode == 2 && control instanceof AbstractTableInput)));
        }
        return result;
    }

    private void createEmptyValues(List controls) {
        // Replaces each control's value with a fresh one marked empty and not default. Controls
        // for which the factory returns null are skipped and keep their old value.
        for (Control control : (List<Control>) controls) {
            SValue value = SValueFactory.createControlValue(control, null);
            if (value == null)
                continue;
            value.setEmpty(true);
            value.setDefault(false);
            formValue.addControlValue(value);
        }
    }

    private void createPages() {
        // Hides the spinner, then builds the adapter around formValue and the pager around the
        // adapter. The pager needs the adapter, which is why this order is kept.
        progressBar.setVisibility(GONE);
        sViewFactory = new SViewFactory(getContext(), NewSnappiiRequestor.getSharedInstance());
        pagerAdapter = createPageAdapter(sViewFactory, formValue);
        createViewPager();
        // Set after the pager exists, so the value is marked for recalculation only once views are
        // bound.
        formValue.needRecalculate = true;
        setFocusIfNeed();
    }

    private void destroy() {
        // Guarded so repeated calls do nothing. Later calls to reset or to the recalculation
        // callbacks check isDestroyed.
        if (isDestroyed) {
            return;
        }
        isDestroyed = true;

        // Disposes any load still running, then unregisters listeners and drops pending posts, so
        // no callback reaches views that are being torn down.
        compositeDisposable.clear();

        DataSourceManager.getInstance().unregisterInvalidateListener(this);
        handler.removeCallbacksAndMessages(null);
        if (pageIndicator != null) {
            pageIndicator.setOnPageChangeListener(null);
            pageIndicator = null;
        }

        // Listener and form value are detached before the references are nulled, so the adapter
        // cannot call back into this view.
        if (pagerAdapter != null) {
            pagerAdapter.setListener(null);
            pagerAdapter.setFormValue(null);
            pagerAdapter = null;
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        dataObservable.unregisterAll();

        if (formulasManager != null) {
            // All six formula listeners are cleared before the manager stops, so late results go
            // nowhere.
            formulasManager.setListeners(null, null, null, null, null, null);
            formulasManager.stop();
        }

        sViewFactory = null;
        buttonListenerFactory = null;

        if (submitter != null) {
            submitter.destroy();
            submitter = null;
        }
    }

    private boolean dispatchBackEventToChildren() {
        // Only views on the current page are asked, in order. The first view that returns true
        // stops the loop, and false is returned when pager or adapter are missing.
        boolean handled = false;
        if (pagerAdapter != null && viewPager != null) {
            List views = pagerAdapter.getViewsOnPage(viewPager.getCurrentPage());
            for (Object view : views) {
                if (view instanceof BackButtonListener) {
                    handled = ((BackButtonListener) view).onBackButtonPressed();
                    if (handled) {
                        break;
                    }
                }
            }
        }
        return handled;
    }

    private void dispatchOnDestroyView() {
        // Only runs while pages exist and before destroy, because destroy nulls the adapter.
        if (pageCreated && !isDestroyed) {
            List views = pagerAdapter.getAttachedViews();
            for (Object view : views) {
                if (view instanceof ViewLifecycleListener) {
                    ((ViewLifecycleListener) view).onDestroyView();
                }
            }
        }
    }

    private void doAfterFormSubmit() {
        // Input history is saved before the saved draft is reset, because saving history reads the
        // current values.
        hasUserInput = false;
        saveInputHistory();
        resetSavedData();

        // Items-set inputs close by default. For a universal form or a PDF form control, the
        // form's action after submit decides instead, and exactly one of close, reset or clear can
        // be chosen.
        boolean shouldClose = control instanceof AbstractItemsSetInput;
        boolean shouldClear = false;
        boolean shouldReset = false;
        if (control instanceof UniversalForm || PdfFormControl.isPdfFormControl(control)) {
            UniversalForm control = this.control instanceof UniversalForm ? (UniversalForm) this.control : PdfFormControl.getPdfControl(this.control);
            shouldClear = control.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.CLEAR;
            shouldReset = control.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.RESET;
            shouldClose = control.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.CLOSE;
        }

        if (shouldClose) {
            // Payment controls pass true to saveAndBack. All other controls pass false.
            saveAndBack(this.control instanceof PaymentControl);
        } else if (shouldReset) {
            reset(false);
        } else if (shouldClear) {
            formClear(false);
        }

        // After a reset or a clear the pager goes back to the first page. A close leaves it alone.
        if (shouldReset || shouldClear) {
            viewPager.setCurrentPage(0);
        }
    }

    private SView findViewByControlId(final String controlId) {
        // Searches attached views only and returns the first whose id matches, or null. Null
        // entries in the list are skipped.
        Optional<SView> filtered = FluentIterable.from(pagerAdapter.getAttachedViews()).firstMatch(
                new Predicate<SView>() {
                    public boolean apply(SView input) {
                        return null != input && controlId.equals(input.getControlId());
                    }
                });
        return filtered.isPresent() ? filtered.get() : null;
    }

    private void forceRefreshView(SView view) {
        // Nested forms are reset without restoring initial values, DS calculated fields are
        // refreshed directly, and everything else goes through refreshView.
        if (view instanceof FormView) {
            ((FormView) view).reset(false);
        } else if (view instanceof DSCalculatedFieldView) {
            ((DSCalculatedFieldView) view).refresh();
        } else {
            refreshView(view);
        }
    }

    private List<Control> getAllControls() {
        // Reads pages from the control config. getAllVisibleControls reads the adapter's pages
        // instead.
        return getAllControls(getControl().getPages());
    }

    private List getAllControls(List pages) {
        // Walks depth first. Each container control is added before the controls of its own
        // sub-pages, so nested controls follow their container in the list.
        List controls = new ArrayList();
        for (Object obj : pages) {
            List pageControls = ((SnappiiPage) obj).getControls();
            for (Object o: pageControls) {
                Control control = (Control) o;
                boolean hasSubPages = control instanceof ContainerControl;

                controls.add(control);

                if (hasSubPages) {
                    controls.addAll(getAllControls(control.getPages()));
                }
            }
        }
        return controls;
    }

    private List<FormInput> getAllFormInputs() {
        return getAllFormInputs(pagerAdapter.getAllPage());
    }

    private List getAllFormInputs(List pages) {
        // Unlike getAllControls, containers themselves are not included, only the form inputs
        // found inside them at any depth.
        List formInputs = new ArrayList();
        for (Object pageObj : pages) {
            SnappiiPage p = (SnappiiPage) pageObj;
            for (Object controlObj : p.getControls()) {
                Control control = (Control) controlObj;
                if (control instanceof ContainerControl) {
                    formInputs.addAll(getAllFormInputs(control.getPages()));
                } else if (control instanceof FormInput) {
                    formInputs.add((FormInput) control);
                }
            }
        }
        return formInputs;
    }

    private List<Control> getAllVisibleControls() {
        // Uses the adapter's pages, so this reflects the pages the pager actually shows.
        return getAllControls(pagerAdapter.getAllPage());
    }

    @Nullable
    private SView getAttachedViewById(final String controlId) {
        // Returns null before the adapter exists. Otherwise it returns the first attached view
        // with a matching id.
        if (pagerAdapter == null)
            return null;
        for (SView view : (List<SView>) pagerAdapter.getAttachedViews()) {
            if (view.getControlId().equals(controlId)) {
                return view;
            }
        }
        return null;
    }

    private Map getControlsOnAllPages(List pages) {
        // A container's nested controls are put before the container itself. If two controls share
        // an id, the one put last wins.
        Map controls = new HashMap();

        for (Object page : pages) {
            SnappiiPage p = (SnappiiPage) page;
            for (Object c : p.getControls()) {
                Control control = (Control) c;

                if (control instanceof ContainerControl) {
                    controls.putAll(getControlsOnAllPages(control.getPages()));
                }

                controls.put(control.getControlId(), control);
            }
        }
        return controls;
    }

    private SValue getLinkedValue(Control control) {
        // Returns the form's value for the control's linked id, or null when the control is null,
        // has no linked id, or no value exists under that id.
        if (null != control) {
            String linkedControlId = control.getLinkedControlId();
            if (StringUtils.isNotBlank(linkedControlId)) {
                return formValue.getValueByControlId(linkedControlId);
            }
        }
        return null;
    }

    private boolean hasFreeSubmits(Control control) {
        // Controls that are not universal forms, and forms without a free-submission limit, always
        // count as having free submits.
        if (!(control instanceof UniversalForm)) {
            return true;
        }

        UniversalForm universalForm = (UniversalForm) control;

        Integer freeFormLaunches = universalForm.getFreeSubmissionsLimit();

        if (freeFormLaunches == null) {
            return true;
        }

        // An expired trial denies free submits even when the counter has room left.
        if (PurchaseHelper.isTrialEnabledAndExpired()) {
            return false;
        }

        final String formId = universalForm.getControlId();

        final SnappiiAppModule snappiiAppModule = SnappiiApplication.getInstance().getAppModule();
        if (snappiiAppModule != null) {
            final AppPrefs prefs = snappiiAppModule.getAppPrefsProvider().getAppPrefs();
            // Each check that passes also uses up one submit. With a limit of 3 and a stored count
            // of 2, the count becomes 3 and true is returned; the next check finds 3 < 3 false.
            // Without an app module the result is false.
            final int formLaunched = prefs.getFormSubmissionCount(formId);
            if (formLaunched < freeFormLaunches) {
                prefs.setFormSubmissionCount(formId, formLaunched + 1);
                return true;
            }
        }

        return false;
    }

    private void init() {
        // Creates the helpers every other method relies on and adds a hidden, centered,
        // indeterminate progress bar that stays across reloads.
        dataObservable = new ContainerDataObservable();
        compositeDisposable = new CompositeDisposable();
        submitterFactory = new SimpleSubmitterFactory();

        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        addView(progressBar, params);
    }

    private void initInvalidateWhenDataSourceChanged() {
        // Only universal forms with connected datasources register. The listener is removed again
        // in onPause and destroy, and re-added in onResume and onDataLoaded.
        if (control instanceof UniversalForm) {
            Collection<Integer> datasourceIds = ((UniversalForm) control).getConnectedDatasources();
            if (datasourceIds != null && !datasourceIds.isEmpty()) {
                DataSourceManager.getInstance().registerInvalidateListener(this,
                        datasourceIds.toArray(new Integer[datasourceIds.size()]));
            }
        }
    }

    private boolean isLoginOrSignUpAction(Control control) {
        // True when any form action has the type "submitLogin" or "submitSignUp". runSubmit uses
        // this to refuse such actions offline.
        if (control instanceof UniversalForm) {
            Collection<FormAction> actions = ((UniversalForm) control).getActions();
            for (FormAction action : actions) {
                if ("submitLogin".equals(action.getActionType()) || "submitSignUp".equals(action.getActionType())) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isShareFormEmpty() {
        // Returns false as soon as a visible, sharing-enabled control has a non-empty value. A
        // form with no sharing-enabled controls counts as empty. Every such control must have a
        // value, because the result is dereferenced.
        List<Control> visibleControls = getAllVisibleControls();
        for (Control control : visibleControls) {
            String controlId = control.getControlId();
            if (control.isSharingEnabled()) {
                if (!formValue.getValueByControlId(controlId).isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void loadData() {
        // The spinner stays up until onDataLoaded creates the pages or the error handler hides it.
        progressBar.setVisibility(VISIBLE);

        // Drops any earlier load, so only the most recent setValue delivers data.
        compositeDisposable.clear();

        final Disposable disposable = Single.create(
                emitter -> {
                    FormFieldsAutoFiller autoFiller = new FormFieldsAutoFiller();
                    autoFiller.setKey(formValue.getKey());
                    List<SValue> autoFillValues = autoFiller.getAutoFillValues(control);
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(autoFillValues);
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(autoFillValues -> {
                    // Kept in the field so that reset can add the same values again.
                    formLevelAutoFillValues = (List) autoFillValues;
                    FormDatasourceItemAutoFiller datasourceItemAutoFiller = new FormDatasourceItemAutoFiller(type);
                    datasourceItemAutoFiller.setKey(formValue.getKey());
                    // A datasource item found for auto-fill replaces the form's item. When none is
                    // found, the existing item stays and the Optional is absent.
                    DatasourceItem item = datasourceItemAutoFiller.getAutoFillDatasourceItem(control, formValue.getDatasourceItem(), formValue.getMode());
                    if (item != null) {
                        formValue.setDatasourceItem(item);
                    }
                    return Single.just(Optional.fromNullable(item));
                })
                .subscribeOn(Schedulers.io())
                .flatMap(item -> {
                    // Auto-fill values are merged only where no value exists yet, so values
                    // already in the form take priority. The next step then creates defaults for
                    // whatever remains.
                    datasourceItemForAutoFill = item.isPresent() ? item.get() : null;
                    // merge form-level auto-fill values that are not set yet
                    for (SValue formLevelAutoFillValue : (List<SValue>) formLevelAutoFillValues) {
                        if (formValue.getValueByControlId(formLevelAutoFillValue.getControlId()) == null) {
                            formValue.addControlValue(formLevelAutoFillValue);
                        }
                    }
                    // create values
                    return Single.just(createControlValues(datasourceItemForAutoFill, getControl().getPages(), formValue.getValues(), getType(), formValue.getMode()));
                })
                .subscribeOn(Schedulers.io())
                .flatMap(controlValues -> {
                    // Values from the database, when needLoad is set, are loaded after the
                    // defaults are added. The loader therefore works on a complete value set.
                    formValue.addControlValues(controlValues);

                    // select result form DB
                    boolean loadedFromDb = false;
                    if (behaviourConfig.needLoad) {
                        loadedFromDb = loadFormDataFromDatabase(formValue);
                    }

                    // The radio manager is built after the values, so group state is computed from
                    // the final set.
                    radioInputManager = new RadioInputManager(formValue);
                    radioInputManager.updateValues();
                    radioInputManager.updateGroupsValue();

                    List<Control> allControls = getAllControls();
                    recalculateOnSubmitControlIds = collectRecalculateOnSubmitControls(allControls);
                    manualRefreshedControlIds = collectManualRefreshedViews(allControls);

                    // Built with every control, nested ones included. A cyclic dependency is
                    // recorded through the callback rather than thrown, and rebuildingContent acts
                    // on it later.
                    formulasManager = new ControlValueFormulasManager(allControls, formValue,
                            (cycleDependencyMessage, control1) -> {
                                cyclicFormula = cycleDependencyMessage;
                                cyclicControl = control1;
                            });

                    // The permission flag starts false, so a form that does not need location
                    // passes false through and skips the wait.
                    HashMap<String, Object> mapValues = new HashMap<>();
                    mapValues.put(SAVED_STATE_KEY, loadedFromDb);
                    mapValues.put(IS_PERMISSION_GRANTED, false);

                    Single permissionCheckResult;
                    if (formulasManager.needLocationPermission()) {
                        LocationStrategy strategy = SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy();
                        boolean finalLoadedFromDb = loadedFromDb;
                        // The context must be an RxPermissionDispatcherActivity, as it is cast
                        // here. When permission is granted, a single location update is requested.
                        permissionCheckResult = strategy.checkLocation((RxPermissionDispatcherActivity) getContext())
                                .doOnSuccess(granted -> {
                                    if ((boolean) granted) {
                                        strategy.singleUpdate();
                                        mapValues.put(IS_PERMISSION_GRANTED, true);
                                    }
                                })
                                .flatMap(granted -> {
                                    mapValues.put(SAVED_STATE_KEY, finalLoadedFromDb);
                                    return Single.just(mapValues);
                                });
                    } else {
                        permissionCheckResult = Single.just(mapValues);
                    }
                    return permissionCheckResult;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .flatMap(mapValues -> {
                    // Runs on a new thread because it can block. It polls once a second while the
                    // latitude reads exactly 0 and gives up after 15 polls, so the wait lasts
                    // about 15 seconds at most.
                    HashMap<String, Object> map = (HashMap) mapValues;
                    boolean loadedFromDb = (boolean) map.get(SAVED_STATE_KEY);
                    boolean isPermissionGranted = (boolean) map.get(IS_PERMISSION_GRANTED);

                    LocationStrategy strategy = SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy();
                    if (isPermissionGranted) {
                        // wait for the first location fix
                        int MAX_COUNT = 15;
                        int progress = 0;
                        while (strategy.getLocation().getLatitude() == 0) {
                            Thread.sleep(1000);

                            if (++progress >= MAX_COUNT) {
                                break;
                            }
                        }
                    }
                    return Single.just(loadedFromDb);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        loadedFromDb -> onDataLoaded((boolean) loadedFromDb),
                        throwable -> {
                            // On failure the spinner is hidden and the message shown as a toast.
                            // No pages are created, and the data-source listener is not
                            // registered.
                            Timber.e((Throwable) throwable);
                            progressBar.setVisibility(GONE);
                            showTooltip(((Throwable) throwable).getMessage());
                        });

        compositeDisposable.add(disposable);
    }

    private void loadInputHistory() {
        // Reapplies stored history to attached views that have history enabled. Clear and reset
        // call this after changing values.
        List views = pagerAdapter.getAttachedViews();
        for (Object view : views) {
            if (view instanceof HasInputHistory) {
                if (((HasInputHistory) view).isHistoryEnabled()) {
                    // set input history to view
                    InputHistoryManager.setInputHistory(((SView) view).getControlId(), (HasInputHistory) view);
                }
            }
        }
    }

    private boolean needIAPSubscription(Control control) {
        // Login controls never need a purchase, and neither does an account whose email contains a
        // fixed test-domain marker.
        if (control instanceof LoginControl) {
            return false;
        } else if (SnappiiApplication.getInstance().getUserInfo().getEmail().contains("qa-accounts.example")) {
            return false;
        } else {
            // hasFreeSubmits runs last and only when IAP is on and no subscription is bought. Its
            // counter therefore advances only in that case.
            return PurchaseHelper.isEnabledIap() && !PurchaseHelper.isSubscriptionPurchased() && !hasFreeSubmits(control);
        }
    }

    private boolean needSnappiiSubscription(Control control) {
        if (control instanceof LoginControl) {
            return false;
        }
        SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        // A missing app module is treated as needing a subscription, which blocks the submit.
        return module == null || module.isTrialAndExpired();
    }

    private static boolean needUserFormatChoice(UniversalForm universalForm, SFormValue formValue) {
        // Asking requires both format choice and report sharing to be enabled. Either one off
        // means no dialog.
        if (!universalForm.isAllowUserChooseFormat()) {
            return false;
        }
        if (!universalForm.isEnableFormReportSharing()) {
            return false;
        }

        // In input-choice mode with a boolean input configured, the dialog shows only when that
        // input's text equals its yes value. Missing or non-boolean inputs fall through to true.
        if (universalForm.getFormReportSharingMode() == UniversalForm.FormReportSharingMode.BY_INPUT_CHOICE) {
            String booleanInputForChoiceId = universalForm.getBooleanInputForChoiceId();
            if (StringUtils.isNotBlank(booleanInputForChoiceId)) {
                Control control = universalForm.getControlByControlId(booleanInputForChoiceId);
                SValue value = formValue.getValueByControlId(booleanInputForChoiceId);
                if (control instanceof BooleanInput && value != null) {
                    String currentValue = value.getTextValue();
                    return ((BooleanInput) control).getYesValue().equals(currentValue);
                }
            }
        }

        return true;
    }

    private void notifyInvalidated(Object reason) {
        Timber.i("notifyInvalidated");
        // A nested form passes the reason up to its parent. The top-level form, which has no
        // listener, refreshes its own views.
        if (invalidateListener != null) {
            invalidateListener.invalidated(reason);
        } else {
            refresh();
        }
    }

    private void onDataLoaded(Boolean savedState) {
        // Pages are built first, then datasource invalidation is registered, so an invalidation
        // cannot reset a form that has no pages.
        rebuildingContent(savedState);

        initInvalidateWhenDataSourceChanged();
    }

    private List prepareFormsToSave() {
        // For a container the wrapped control decides. A universal form needs saving when it has
        // input and its type is not 2; a PDF form control needs saving at any type.
        Control c = control.isControlContainer() ? control.getWrappedControl() : control;
        boolean isNeedSaveForm = hasUserInput() && (c instanceof UniversalForm) && (getType() != 2 || (c instanceof PdfFormControl));

        List list = new ArrayList<>();
        List<SView> views = pagerAdapter.getAttachedViews();

        for (SView view : views) {
            // Each PDF viewer's value is merged into formValue here, and any user input on the
            // form forces a save.
            if (view instanceof PdfViewer) {
                final PdfViewer pdfView = (PdfViewer) view;
                SPdfFormValue value = pdfView.getValue();
                if (hasUserInput()) {
                    isNeedSaveForm = true;
                }
                formValue.addControlValue(value);
            }

            // Nested forms join the list only when they have input and resolve to a universal form
            // with at least one action.
            if (view instanceof FormView && ((FormView) view).hasUserInput()) {
                String formId = view.getControlId();
                Control control = SnappiiApplication.getConfig().getControlById(formId);
                if (control instanceof UniversalForm) {
                    if (!((UniversalForm) control).getActions().isEmpty()) {
                        list.add((FormView) view);
                    }
                }
            }
        }
        if (isNeedSaveForm) {
            // This form goes first, so it is stored before its nested forms.
            list.add(0, this);
        }
        return list;
    }

    private void prepareWaitActivity(SView view) {
        // Contact pickers get the attached views before a result arrives, presumably so they can
        // write into sibling fields.
        if (view instanceof SSelectContactView) {
            ((SSelectContactView)view).setViews(pagerAdapter.getAttachedViews());
        }
    }

    private void rebuildingContent(boolean checkData) {
        Timber.d("logging rebuildingContent()");

        if (control instanceof UniversalForm) {
            // The filling percentage is shown only when a universal form asks for it.
            showFormFillingPercent = ((UniversalForm) control).isPercent();
        }

        DataPreloadManager.updateValue(formValue);

        // Formulas are enabled and wired to this view before recalculating, so results reach the
        // recalculation callbacks.
        formulasManager.setEnabled(true);
        formulasManager.setListeners(this, this, this, this, this, this);

        // When a cycle was detected, pages are made without the full recalculation and a warning
        // is shown.
        if (cyclicFormula != null) {
            createPages();
            showCyclicDependencyAlert();
        } else {
            // The two flags follow the behaviour config: manual controls are calculated unless a
            // refresh is required, and defaults are calculated when not requested or when data
            // came from the database. createPages runs when recalculation finishes.
            final boolean calcManual = !behaviourConfig.needRefreshManualControls;
            final boolean calcDefault = !behaviourConfig.needCalcDefault || checkData;
            formulasManager.recalculateAll(calcManual, calcDefault, this::createPages);
        }
    }

    private void recalculateFilledPercentage() {
        // Runs only when the percentage is shown and recalculation is on, so loading and clearing
        // do not start the task.
        if (showFormFillingPercent && needRecalculate) {
            new FormFillingPercent(getAllControls(), formValue, fillingPercentView).execute();
        }
    }

    private void recalculateOnSubmit(Runnable afterRecalculate) {
        // Recalculates only the flagged fields. With none, the callback runs at once; with a null
        // callback, nothing follows the recalculation.
        if (recalculateOnSubmitControlIds != null && !recalculateOnSubmitControlIds.isEmpty()) {
            Timber.v("Recalculate on submit started");
            formulasManager.recalculateCalcManual(recalculateOnSubmitControlIds, () -> {
                if (afterRecalculate != null) {
                    afterRecalculate.run();
                }
            });
        } else {
            Timber.v("Recalculate on submit not started. Nothing to recalculate");
            if (afterRecalculate != null) {
                afterRecalculate.run();
            }
        }
    }

    private void refreshFormLayout() {
        // Refreshes the current page's layout. A missing page returns early, and any exception,
        // such as the page view not being a FormLayout, is logged.
        int position = viewPager.getCurrentPage();
        try {
            FormLayout view = (FormLayout) viewPager.getPageView(position);
            if (view == null) {
                return;
            }

            view.refreshFormLayout();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void refreshView(SView view) {
        // DS calculated field views are not refreshed here even though they implement Refreshable;
        // forceRefreshView handles them. Anything else that is not Refreshable is logged.
        if (view instanceof Refreshable && !(view instanceof DSCalculatedFieldView)) {
            ((Refreshable) view).refresh();
        } else {
            Timber.e("View with Id = " + view.getControlId() + "want to be Refreshable");
        }
    }

    private void saveAllFormDataToLocalDatabase(List list) {
        // Every entry must be a FormView, as built by prepareFormsToSave, because each is cast
        // here.
        for (Object obj : list) {
            ((FormView) obj).storeFormDataToDatabase();
        }
    }

    private void saveInitialState() {
        // Keeps deep clones, not references, so later edits to the form do not change the snapshot
        // reset restores.
        initialValues = new ArrayList();
        List values = formValue.getValues();
        for (Object value : values) {
            SValue value1 = (SValue) value;
            initialValues.add(value1.clone(value1.getControlId()));
        }
    }

    private void saveInputHistory() {
        // Adds to history the non-blank text of every input flagged to save history. Each such
        // input must have a value.
        List<FormInput> inputHistorySavedControls = getAllFormInputs();
        for (FormInput control : inputHistorySavedControls) {
            if (control.isSaveInputHistory()) {
                SValue value = formValue.getValueByControlId(control.getControlId());
                if (!value.isEmpty() && StringUtils.isNotBlank(value.getTextValue())) {
                    InputHistoryManager.addToHistory(control.getControlId(), value.getTextValue());
                }
            }
        }
    }

    private void setFocusIfNeed() {
        // Set focus to form view unless it is a framed view
        boolean needFocusing = true;
        if (control instanceof UniversalForm) {
            needFocusing = !UniversalForm.FrameType.FRAMED_VIEW.equals(((UniversalForm) control).getFrameType());
        }
        if (needFocusing) {
            this.setFocusableInTouchMode(true);
            this.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            this.requestFocus();
        }
    }

    private void setKeyboardType(int currentPage) {
        // Framed forms leave the soft input mode alone.
        Control control = getControl();
        if (control instanceof UniversalForm) {
            if (((UniversalForm) control).getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
                return;
            }
        }

        List pages = getControl().getPages();
        List controls = null;
        if (pages != null && !pages.isEmpty()) {
            // Uses the control's pages, indexed by the current page number.
            controls = ((SnappiiPage) pages.get(currentPage)).getControls();
        }
        boolean adjustPan = false;
        if (controls != null) {
            for (Object c : controls) {
                Control control2 = (Control) c;
                // Pan is chosen when the page has a framed or full-screen advanced list, or a
                // table input with cell controls. Otherwise the window resizes, so a plain page
                // with only text inputs gets resize.
                if (control2 instanceof AdvancedList && (control2.getControlType() == ControlType.FRAME || control2.getControlType() == ControlType.FULL_SCREEN) || (control2 instanceof TableInput && ((TableInput) control2).getCellControls() != null)) {
                    adjustPan = true;
                }
            }
        }
        // The context must be an Activity, as it is cast to reach the window.
        int param = adjustPan ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        ((Activity) getContext()).getWindow().setSoftInputMode(param);
    }

    private void setNeedRecalculate(boolean needRecalculate) {
        this.needRecalculate = needRecalculate;
    }

    private void showCyclicDependencyAlert() {
        // The text names the formula and, when known, the control's name and class, and warns that
        // formulas will not work on this page.
        StringBuilder sb = new StringBuilder("Cyclic dependency found in formula ");
        sb.append(cyclicFormula);
        if (cyclicControl != null) {
            sb.append("\n");
            sb.append("Control name: ");
            sb.append(cyclicControl.getName());
            sb.append(",");
            sb.append(" control type: ");
            sb.append(cyclicControl.getClass().getSimpleName());
        }
        sb.append("\n");
        sb.append("Formulas will not work on this page");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Warning")
                .setMessage(sb)
                .setPositiveButton("OK", (dialog, which) -> {
                });
        builder.create().show();
    }

    private void showInternetError() {
        // Shown when a login or sign-up submit is tried offline. It cannot be cancelled except
        // through the button.
        new AlertDialog.Builder(getContext())
                .setMessage(Utils.getLocalString("noInternetConnection", "No Internet connection"))
                .setCancelable(false)
                .setPositiveButton(Utils.getLocalString("okButton"), (dialog, id) -> dialog.cancel())
                .create()
                .show();
    }


    private void showSaveDialog(Executor saveHistoryAction, List formsToSave) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // "No" skips saving and runs the follow-up action. "Yes" stores every listed form and then
        // runs it. "Cancel" only closes the dialog, so the user stays on the form.
        builder.setMessage(Utils.getLocalString("saveDataInForm","Do you want to save data in form fields?"))
                .setCancelable(false)
                .setNegativeButton(Utils.getLocalString("noButton", "No"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        saveHistoryAction.execute();
                    }
                }).setPositiveButton(Utils.getLocalString("yesButton", "Yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        saveAllFormDataToLocalDatabase(formsToSave);
                        saveHistoryAction.execute();
                    }
                }).setNeutralButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    private void showSubscriptionDialog(boolean snappiiSubscription) {
        // An expired or missing Snappii subscription posts one bus message; a missing in-app
        // purchase posts the other, carrying this form's id.
        Object message;
        if (snappiiSubscription) {
            message = new BusMessages$NeedSnappiiSubscription();
        } else {
            message = new BusMessages$NeedIapSubscription(getControlId());
        }
        EventBus.getDefault().post(message);
    }

    final void showTooltip(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    final void showValidationError(final ValidationResult validationResult) {
        // Status 0 means valid and shows nothing. Otherwise a message dialog navigates after OK,
        // and without a message the navigation is posted straight away.
        if (validationResult.getStatus() != 0) {
            final Runnable navigateToMistake = new Runnable() {
                public void run() {
                    // Navigation goes to the reported control when there is one, and otherwise to
                    // the reported page.
                    if (StringUtils.isNotEmpty(validationResult.getControlId())) {
                        navigateToControl(validationResult.getControlId());
                    } else {
                        viewPager.setCurrentPage(validationResult.getPage());
                    }
                }
            };
            if (validationResult.getMessage() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setMessage(Utils.getLocalString(validationResult.getMessage()))
                        .setCancelable(false)
                        .setPositiveButton(Utils.getLocalString("okButton"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                navigateToMistake.run();
                            }
                        });

                builder.create().show();
            } else {
                handler.post(navigateToMistake);
            }
        }
    }

    final void startOAuth(int provider, final List actions) {
        // A successful sign-in restarts the submit with the same actions. A failure shows its
        // message.
        OAuthHelper.startOAuth(provider, null, getContext(), new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                // resume form submit
                startSubmit(actions);
            }

            @Override
            public void onError(Exception e) {
                showTooltip(e.getMessage());
            }
        });
    }

    final void startSubmit(final List actions) {
        // The gates run in order: platform subscription, in-app purchase, then a resolvable form.
        // The first that fails stops the submit with no validation rerun.
        if (needSnappiiSubscription(control)) {
            showSubscriptionDialog(true);
            return;
        }
        if (needIAPSubscription(control)) {
            showSubscriptionDialog(false);
            return;
        }

        final UniversalForm universalForm = getUniversalForm();
        if (universalForm == null) {
            return;
        }

        // Tracks the in-progress flag. Completion and error post sticky finish events: a finish
        // carries the form id, an error carries none.
        final Submitter.SubmissionListener defaultSubmissionListener = new Submitter.SubmissionListener() {
            @Override
            public void onSubmissionStarted() {
                formSubmissionInProgress = true;
                EventBus.getDefault().post(universalForm.isShowMessages() ?
                        new BusMessages$ShowProgressBar(getProgressMessage(universalForm)) :
                        new BusMessages$ShowProgressBar());
            }

            @Override
            public void onSubmissionFinished() {
                formSubmissionInProgress = false;
                EventBus.getDefault().postSticky(new BusMessages$SubmitFinishedEvent(universalForm.getControlId()));
            }

            @Override
            public void onSubmissionError(Throwable e) {
                Timber.e(e);
                formSubmissionInProgress = false;
                EventBus.getDefault().postSticky(new BusMessages$SubmitFinishedEvent());

                // After an error, a form set to close after submit drops its input flag so
                // saveAndBack does not offer to save, and then leaves.
                if (universalForm.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.CLOSE) {
                    hasUserInput = false;
                    saveAndBack(false);
                }
            }
        };

        // The report format is chosen before the submitter is created, so the choice dialog
        // appears before any upload starts.
        chooseReportFormat(getContext(), universalForm, formValue, new ChooseFormatCallback() {
            @Override
            public void onReportFormatSelected(FormSubmitTaskRecord.UserChosenReportType userChosenFormat) {
                runSubmit(universalForm, formValue, defaultSubmissionListener, actions, userChosenFormat);
            }
        });
    }

    private void syncPdfOverlay(String controlId) {
        // Syncs only the first page whose PDF view has a binder for this id, then redraws that
        // page and stops.
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final SnappiiPdfFormView pdfFormView = pagerAdapter.getPdfView(i);
            if (pdfFormView != null) {
                PdfOverlayBinder binder = pdfFormView.getBinder(controlId);
                if (binder != null) {
                    binder.syncOverlay();
                    pdfFormView.redraw();
                    break;
                }
            }
        }
    }

    private void syncPdfOverlays() {
        // Syncs every page. Pages without a PDF view are skipped inside.
        int pageCount = pagerAdapter.getCount();
        for (int p = 0; p < pageCount; p++) {
            syncPdfOverlaysOnPage(p);
        }
    }

    private void syncPdfOverlaysOnPage(int index) {
        // Syncs every bound control on the page and redraws once.
        final SnappiiPdfFormView pdfFormView = pagerAdapter.getPdfView(index);
        if (pdfFormView != null) {
            SnappiiPage page = pagerAdapter.getPage(index);
            if (page != null) {
                for (Control c : (List<Control>) page.getControls()) {
                    PdfOverlayBinder binder = pdfFormView.getBinder(c.getControlId());
                    if (binder != null) {
                        binder.syncOverlay();
                    }
                }
            }
            pdfFormView.redraw();
        }
    }

    private void updateChildMultichoice(MultipleChoiceList multipleChoiceList) {
        // Child lists are multiple-choice controls whose database options name this list as
        // parent. Each child's attached view must be a multi-choice view, as it is cast to update
        // its selection.
        List<SView> attachedViews = pagerAdapter.getAttachedViews();

        List<MultipleChoiceList> children = new ArrayList<>();

        List<Control> visibleControls = getAllVisibleControls();
        for (Control visibleControl : visibleControls) {
            if (visibleControl instanceof MultipleChoiceList) {
                MultipleChoiceList c = (MultipleChoiceList) visibleControl;
                if (c.getDbOptions() != null &&
                        multipleChoiceList.getControlId().equals(c.getDbOptions().getParentMultipleInputId())) {
                    children.add(c);
                }
            }
        }

        for (MultipleChoiceList child : children) {
            for (SView view : attachedViews) {
                if (view.getControlId().equals(child.getControlId())) {
                    ((SMultiChoiceView)view).updateSelection();
                }
            }
        }
    }

    private void updateInvisibleTableSelectionWhereClouse() {
        // Only invisible table selections that have a value are touched.
        List<Control> controls = getAllControls();
        for (Control control : controls) {
            if (!(control instanceof TableSelectionControl)) {
                continue;
            }
            TableSelectionControl tsc = (TableSelectionControl) control;
            if (tsc.getControlType() != ControlType.INVISIBLE) {
                continue;
            }

            SValue rawValue = formValue.getValueByControlId(control.getControlId());
            if (null == rawValue) {
                continue;
            }

            String key = formulasManager.getKey();
            DataQueryWithWhere query = QueryUtils.createQueryForControl(tsc, key);
            try {
                STableSelectionValue value = (STableSelectionValue) rawValue;
                // When the filter is ready for the formulas key, the formatted where clause is
                // stored on the value. Otherwise it is reset to null. A JSON failure is logged and
                // leaves the value as it was.
                if (tsc.getServerSearchOptions().isFilterReady(key)) {
                    value.setWhereClouse(query.formatWhereClauses().toString());
                } else {
                    value.setWhereClouse(null);
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Create an adapter which define the logic of page representation in FormView.
     *
     * @param sViewFactory a factory used to create views.
     * @param formValue a form value used to define default views content.
     * @return adapter for view pager.
     */
    public FormPageAdapter createPageAdapter(SViewFactory sViewFactory, SFormValue formValue) {
        // Pages come from the control config, and this view listens for page creation.
        FormPageAdapter adapter = new FormPageAdapter(sViewFactory);
        adapter.addPageAll(getControl().getPages());
        adapter.setFormValue(formValue);
        adapter.setListener(this);

        // Forms that can be shown as PDF start in the mode their config asks for.
        if (SnappiiPdfFormViewKt.canDisplayAsPdfForm(control)) {
            adapter.switchMode(((PdfForm) control).isViewAsPdf() ? FormMode.PDF : FormMode.FORM);
        }

        return adapter;
    }

    /**
     * Create the viewPager used in FormView. It can support multiple page navigation
     */
    protected void createViewPager() {

        // More than one page inflates the layout with pager, indicator and percentage view and
        // jumps to the restored page. A single page uses a pager bound to this view, with no
        // indicator and no percentage view.
        if (pagerAdapter.getCount() > 1) {
            // inflate layout and set adapter
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.form_view, this, true);
            //findViews
            MultiplePageViewPager pager = layout.findViewById(R.id.pager);
            viewPager = pager;
            pager.setAdapter(pagerAdapter);
            pageIndicator = layout.findViewById(R.id.pagerTitleStrip);
            pageIndicator.setFades(false);
            pageIndicator.setViewPager(pager);
            pageIndicator.setOnPageChangeListener(this);
            viewPager.setCurrentPage(initPageNumber);
            fillingPercentView = layout.findViewById(R.id.fillingPercent);
            fillingPercentView.setVisibility(showFormFillingPercent ? View.VISIBLE : View.GONE);
            fillingPercentView.setTextColor(SnappiiApplication.getAppTheme().getForegroundColor());
        } else {
            // single page: set adapter on a pager bound to this view
            viewPager = new SinglePageViewPager(this);
            viewPager.setOnPageChangeListener(this);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    public void defaultValueRecalculated(String controlId, SValue value) {
        // A value whose default flag is null or true takes the new default. Once it is false,
        // after user input or a form result, recalculated defaults are ignored.
        SValue oldValue = formValue.getValueByControlId(controlId);
        if (oldValue.isDefault() == null || oldValue.isDefault()) {
            oldValue.setDefault(true);
            valueRecalculated(controlId, value);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Plain delegation to the framework.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Enable (disable) submit buttons after their valid (invalid) action. Does not take into acount other views.
     *
     * @param enable should enable if true otherwise disable
     */
    public void enableDisableSubmitButtons(boolean enable) {
        // Only submit buttons whose views are attached change. Buttons on pages not yet created
        // keep their state.
        List<SView> attachedViews = pagerAdapter.getAttachedViews();
        List<Control> allControls = getAllControls();
        for (Control c : allControls) {
            if (c instanceof SubmitButton) {
                for (SView view : attachedViews) {
                    if (view.getControlId().equals(c.getControlId())) {
                        if (view instanceof SCustomButtonView) {
                            ((SCustomButtonView) view).setEnabled(enable);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void enableRecalculated(String controlId, boolean enabled) {
        // The value is updated first, so pages created later take the new state.
        SValue value = formValue.getValueByControlId(controlId);
        if (value != null) {
            value.setEnabled(enabled);
        }

        // Before pages exist, the linked control's value is updated as well, and views and
        // observers are left alone.
        if (!pageCreated) {
            Control control = SnappiiApplication.getConfig().getControlById(controlId);
            SValue linked = getLinkedValue(control);
            if (linked != null) {
                linked.setEnabled(enabled);
            }
            return;
        }

        if (value != null) {
            for (SView v : (List<SView>) pagerAdapter.getAttachedViews()) {
                if (controlId.equals(v.getControlId())) {
                    // Recalculation is off while the view changes, so the change it causes does
                    // not feed back into formulas.
                    setNeedRecalculate(false);
                    v.setViewEnabled(enabled);
                    setNeedRecalculate(true);
                    break;
                }
            }
        } else {
            for (SView v : (List<SView>) pagerAdapter.getAttachedViews()) {
                if (controlId.equals(v.getControlId())) {
                    v.setViewEnabled(enabled);
                    break;
                }
            }
        }

        // Container observers hear the change in every case once pages exist.
        dataObservable.notifyEnableChanged(controlId, enabled);
    }

    /**
     *
     * @param clearDataKeepTable passed on to PDF viewers and nested forms when clearing
     */
    public void formClear(boolean clearDataKeepTable) {
        // Recalculation stays off until the new values are in the views and the formulas have run
        // again.
        setNeedRecalculate(false);
        Timber.d("Clear form");
        keyboardHide();

        List<SView> sViews = pagerAdapter.getAttachedViews();

        List allPage = pagerAdapter.getAllPage();

        // get radio inputs from page and then add form inputs from to set empty
        List<Control> clearableAndFormInputs = radioInputManager.getAllRadioInputs(allPage);
        clearableAndFormInputs.addAll(getAllFormInputs());
        createEmptyValues(clearableAndFormInputs);

        clearFilters();

        clearServerFilteredControls();

        // clear table selection values
        int pages = pagerAdapter.getCount();
        // Table selection values stored as table input values lose their rows on every adapter
        // page.
        for (int i = 0; i < pages; i++) {
            SnappiiPage page = pagerAdapter.getPage(i);
            List<Control> ctrls = page.getControls();
            for (Control c : ctrls) {
                if (TableSelectionControl.isTableSelectionControl(c)) {
                    SValue val = formValue.getValueByControlId(c.getControlId());
                    if (val instanceof STableInputValue) {
                        ((STableInputValue) val).clear();
                    }
                }
            }
        }

        // set values from formValue to inputs and update UI
        for (SView view : sViews) {
            // PDF viewers clear themselves and receive no value here.
            if (view instanceof PdfViewer) {
                final PdfViewer pdfView = (PdfViewer) view;
                pdfView.clear(clearDataKeepTable);
                continue;
            }
            String ctrlId = view.getControlId();
            SValue value = formValue.getValueByControlId(ctrlId);
            if (value != null) {
                // Each value's enabled flag is taken from the view's current enabled and visible
                // state before being set.
                value.setEnabled(view.isViewEnabled() && view.isVisible());
                value.setParentValue(formValue);
                view.setValue(value);
            }

            if (view instanceof Refreshable) {
                // Nested forms are cleared recursively. Other refreshable views refresh unless
                // they are manually refreshed.
                if (view instanceof FormView) {
                    FormView fw = (FormView) view;
                    fw.formClear(clearDataKeepTable);
                } else if (!manualRefreshedControlIds.contains(view.getControlId())) {
                    refreshView(view);
                }
            }
        }

        // recalculate formulas
        formulasManager.setListeners(this, this, this, this, this, this);
        // Recalculation runs after every view holds its empty value, so formulas see cleared
        // inputs.
        formulasManager.recalculateAll();
        setNeedRecalculate(true);

        refreshFormLayout();
        recalculateFilledPercentage();
        loadInputHistory();
        hasUserInput = false;
    }

    /**
     * Save current form entries in current view back to the
     * database.
     */
    public void formSave() {
        // Flagged fields are recalculated and lazy views are processed into the value before any
        // branch decides what to do.
        recalculateOnSubmit(new Runnable() {
            @Override
            public void run() {
                updateValue(new Runnable() {
                    public void run() {
                        Control control = getControl();
                        // Table inputs must validate. A failure shows the error and stays; success
                        // saves history and leaves.
                        if (control instanceof AbstractTableInput) {
                            ValidationResult result = formValidate();
                            if (result.getStatus() != 0) {
                                showValidationError(result);
                                return;
                            }
                            saveInputHistory();
                        } else if (!TableSelectionControl.isTableSelectionControl(control)) {
                            // Other controls, except table selections, submit instead when type is
                            // 1 or they are advanced or list controls. Non-PDF forms then stop
                            // without leaving; PDF forms reset the saved draft and leave.
                            if (getType() == 1 || getControl() instanceof AdvancedControl || getControl() instanceof AbstractListInput) {
                                formSubmit();
                                return;
                            }
                            if (!PdfFormControl.isPdfFormControl(control)) {
                                return;
                            }
                            resetSavedData();
                        }
                        saveAndBack(true);
                    }
                });
            }
        });
    }

    /**
     * Submit form back to the server for processing.
     */
    public void formSubmit() {
        // Submits with the actions the config gives for this control.
        List actions = SubmitUtils.getFormAction(getControl());
        formSubmit(actions);
    }

    public void formSubmit(List actions) {
        // The keyboard is hidden first. Recalculation and lazy-view processing finish before
        // validation, so the data validated is the data submitted.
        keyboardHide();
        recalculateOnSubmit(new Runnable() {
            @Override
            public void run() {
                updateValue(new Runnable() {
                    public void run() {
                        ValidationResult result = formValidate();
                        if (result.getStatus() == 0) {
                            startSubmit(actions);
                        } else {
                            showValidationError(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Validate form and returns {@link ValidationResult}
     *
     * @return validation result. if something is not right in form it return !=0 status
     */
    public ValidationResult formValidate() {
        FormValidator validator = new FormValidator();
        // Validates every form input on the adapter's pages, nested ones included, against the
        // current value.
        return validator.validateForm(getAllFormInputs(), formValue);
    }

    /**
     * Gets the behaviour config
     *
     * @return the formBehaviourConfig
     */
    public FormBehaviourConfig getBehaviourConfig() {
        return behaviourConfig;
    }

    /**
     * Gets the control
     *
     * @return the control
     */
    public Control getControl() {
        return control;
    }

    /**
     * Gets the control Id
     *
     * @return the controlId
     */
    public String getControlId() {
        return controlId;
    }

    /**
     * Get current represented page.
     *
     * @return return current page. Return 0 if viewPager is not initialized.
     */
    public int getCurrentPage() {
        if (viewPager != null) {
            // Returns 0 before the pager exists, so callers need no null checks.
            return viewPager.getCurrentPage();
        }
        return 0;
    }

    /**
     * formulas manager
     */
    public ControlValueFormulasManager getFormulasManager() {
        return formulasManager;
    }

    /**
     * Gets the need login listener
     *
     * @return the needLoginListener
     */
    public NeedLoginListener getNeedLoginListener() {
        return needLoginListener;
    }

    /**
     * Gets the parentcontrolId
     *
     * @return the parentControlId
     */
    public String getParentControlId() {
        return parentControlId;
    }

    String getProgressMessage(UniversalForm universalForm) {
        String message = universalForm.getSubmitStartedMessage();
        // A blank configured message falls back to the localized wait text.
        if (!StringUtils.isNotBlank(message)) {
            message = Utils.getLocalString("waitForSubmit");
        }
        return message;
    }

    @Override
    public State getState() {
        final State state = new State();
        // Returns an empty State before pages exist or after destroy.
        if (pageCreated && !isDestroyed) {
            state.hasUserInput = hasUserInput();
            state.formBehaviourConfig = getBehaviourConfig();
            state.parentControlId = parentControlId;
            state.formViewType = type;
            final int currentPage = viewPager.getCurrentPage();
            state.currentPageNumber = currentPage;

            // The scroll offset is saved only when the current page view is created.
            FormLayout formLayout = (FormLayout) viewPager.getPageView(state.currentPageNumber);
            if (formLayout != null) {
                final int scrollY = formLayout.getFormScrollY();
                Timber.d("saveState scrollY: %s", scrollY);
                state.scrollY = scrollY;
            }

            List<SView> sViews = pagerAdapter.getAttachedViews();

            // Each attached view with its own state is saved under its control id, so loadState
            // can match it later.
            for (SView view : sViews) {
                if (view instanceof HasSerializableState) {
                    state.nestedViewState.put(view.getControlId(), ((HasSerializableState) view).getState());
                }
            }

            List<SView> visibleViews = pagerAdapter.getViewsOnPage(currentPage);
            // Also pushes the visible lazy views' data into formValue, so the saved value is
            // current.
            LazyViewsProcessor.process(visibleViews, formValue, new Runnable() {
                @Override
                public void run() {
                    Timber.i("Form saveState. LazyViews processing finished");
                }
            });
        }

        return state;
    }

    /**
     * Gets current page title
     *
     * @return the title
     */
    public String getTitle() {
        int currentPage = getCurrentPage();
        List<SnappiiPage> pages = control.getPages();
        String title = "";
        // Uses the current page's title and falls back to the control title when it is blank or
        // the page is missing. On page 1 of a two-page form, an empty page title gives the control
        // title.
        if (null != pages && currentPage < pages.size()) {
            SnappiiPage snappiiPage = pages.get(currentPage);
            title = snappiiPage.getTitle();
        }
        if (StringUtils.isBlank(title)) {
            title = getControl().getTitle();
        }
        return title;
    }

    /**
     * Gets the view type
     *
     * @return the formViewType
     */
    public int getType() {
        return type;
    }

    public UniversalForm getUniversalForm() {
        // Returns the control itself, the PDF control behind a PDF form control, or null.
        return control instanceof UniversalForm ? (UniversalForm) control :
                PdfFormControl.isPdfFormControl(control) ? PdfFormControl.getPdfControl(control) : null;
    }

    @Override
    public SFormValue getValue() {
        return formValue;
    }

    /**
     * Flag indicates if the user has provided any information yet.
     *
     * @return true if the user has touched any part of the form.
     */
    public boolean hasUserInput() {
        return hasUserInput;
    }

    public void initView(Control control, FormValueDatabaseInteractor formValueDatabaseInteractor) {
        // Must run before setValue, because loading reads the control and database access goes
        // through the interactor.
        this.control = control;
        this.controlId = control.getControlId();
        this.formValueDatabaseInteractor = formValueDatabaseInteractor;

        buttonListenerFactory = new SButtonActionFactory()
                .setRequestor(NewSnappiiRequestor.getSharedInstance())
                .setParentView(this);
    }

    @Override
    public void invalidated(Object reason) {
        notifyInvalidated(reason);
    }

    public boolean isDestroyed() {
        return isDestroyed;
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
    public void itemListValueRecalculated(String controlId, String key, SValue value) {
        SValue val = formValue.getValueByControlId(controlId);
        // Only file-upload values react. The key is mapped to a field id through the control, and
        // a missing control is skipped.
        if (val instanceof SDataUploadValue) {
            FileUploadInput fileUploadInput = (FileUploadInput) control.getControlByControlId(controlId);
            if (fileUploadInput != null) {
                String fieldId = fileUploadInput.getFieldIdByFormulaField(key);
                ((SDataUploadValue) val).setFormulasFields(fieldId, value.getTextValue());
            }
        }
    }

    /**
     * Reset Keyboard View
     */
    public void keyboardHide() {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so it works only while the view is attached.
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Load form values from db. Values are stored by {@link FormView#storeFormDataToDatabase()}.
     *
     * @param loadedFormValue {@link SFormValue} form value to load values
     * @return true if successfully loaded false otherwise
     */
    public boolean loadFormDataFromDatabase(SFormValue loadedFormValue) {
        // For a container, the wrapped control decides which saved inputs are loaded.
        Control ctrl = control.isControlContainer() ? control.getWrappedControl() : control;
        return formValueDatabaseInteractor.loadFormInputsFromDatabase(ctrl, loadedFormValue);
    }

    @Override
    public void loadState(Serializable oldState) {
        // Scalar fields apply at once. Nested view state waits in a task until the next page is
        // created, since the views do not exist yet.
        if (oldState instanceof State) {
            final State state = (State) oldState;
            this.hasUserInput = state.hasUserInput;
            this.parentControlId = state.parentControlId;
            this.type = state.formViewType;
            this.behaviourConfig = state.formBehaviourConfig;
            this.initPageNumber = state.currentPageNumber;
            this.initScrollY = state.scrollY;

            LoadStateTask loadStateTask = new LoadStateTask(state.nestedViewState);
            afterPageCreatedTasks.add(loadStateTask);

        }
    }

    /**
     * navigate to control presented on child form view
     */
    public void navigateToControl(String ctrlIdToOpen) {
        final int pagesCount = pagerAdapter.getCount();

        int pageNum = 0;
        // Scans every page. When the id matches, only the inner loop stops, so the last page
        // holding it wins; 0 is used when no page does.
        for (int page = 0; page < pagesCount; page++) {
            SnappiiPage onPage = pagerAdapter.getPage(page);
            List<Control> onPageCntrls = onPage.getControls();
            for (Control onPageCtrl : onPageCntrls) {
                if (onPageCtrl.getControlId().equals(ctrlIdToOpen)) {
                    pageNum = page;
                    break;
                }
            }
        }
        final int finalPageNum = pageNum;
        Runnable scrollViewToPositionWhenPossible = new NavigateToViewTask(ctrlIdToOpen, finalPageNum);

        List<SView> viewsOnPage = pagerAdapter.getViewsOnPage(finalPageNum);
        boolean pageHasViews = !viewsOnPage.isEmpty();
        // If that page's views exist, scrolling runs now. Otherwise it is queued until the page is
        // created.
        if (pageHasViews) {
            scrollViewToPositionWhenPossible.run();
        } else {
            afterPageCreatedTasks.add(scrollViewToPositionWhenPossible);
        }

        if (viewPager.getCurrentPage() != finalPageNum) {
            viewPager.setCurrentPage(finalPageNum);
        }
    }

    /**
     * Notify that a submit finished successfully
     *
     * @param controlId {@code String} id of the submitted form
     * @return {@code boolean} true if this form or a nested form handled it
     */
    public boolean notifySubmitSuccessfullyFinished(String controlId) {
        // Without an adapter nothing is handled. A matching id runs the after-submit steps;
        // otherwise nested forms are asked recursively, and the first that handles it stops the
        // search.
        if (pagerAdapter == null) {
            return false;
        }
        if (getControlId().equals(controlId)) {
            doAfterFormSubmit();
            return true;
        } else {
            List<SView> views = pagerAdapter.getAttachedViews();
            for (SView view : views) {
                if (view instanceof FormView) {
                    if (((FormView) view).notifySubmitSuccessfullyFinished(controlId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void notifyUnfinishedSubmissionsChanged() {
        if (pagerAdapter == null) {
            return;
        }
        // Nested forms are updated before this form recalculates its own submission formulas.
        List sViews = pagerAdapter.getAttachedViews();
        for (Object view : sViews) {
            if (view instanceof FormView) {
                ((FormView) view).notifyUnfinishedSubmissionsChanged();
            }
        }


        if (null != formulasManager && formulasManager.containsSubmissions()) {
            formulasManager.recalculateAllSubmissions();
        }
    }

    @Override
    public boolean onActivityResult(SBundle items) {
        // Passes the bundle to every attached view that waits for results and always returns
        // false.
        for (SView view : (List<SView>) pagerAdapter.getAttachedViews()) {
            if (view instanceof WaitActivityResult) {
                ((WaitActivityResult) view).onActivityResult(items);
            }
        }
        return false;
    }

    @Override
    public void onDataSourceInvalidated(int id, DataSourceInvalidateListener.Reason reason, List ids, Map additional) {
        // Posted to the main thread, since the callback may come from elsewhere. Ignored while a
        // submission is in progress.
        if (!formSubmissionInProgress) {
            handler.post(() -> reset(false));
        }
    }

    @Override
    public void onDestroyView() {
        // Children hear about the destroy while the adapter still exists. destroy then drops the
        // adapter.
        dispatchOnDestroyView();
        destroy();
    }

    public void onFormResult(FormResult formResult) {
        NavigationAction action = formResult.resultNavigationAction;
        SFormValue val = formResult.resultValue;

        // Collects every value the result changes, keyed by control id. Views and formulas are
        // updated from this map at the end.
        final Map<String, SValue> valueMap = new HashMap<>();
        if (action == NavigationAction.ENTER_TABLE_ADD_FORM || action == NavigationAction.ENTER_TABLE_EDIT_FORM) {
            String link = formResult.tableId;
            Integer position = formResult.position;
            if (link != null && position != null) {
                // The table value is looked up with the extra flag set. A position of -1 appends
                // the row; any other position replaces that row.
                STableValueBase tableValue = (STableValueBase) formValue.getValueByControlId(link, true);
                if (tableValue != null) {
                    formResult.resultValue.setParentValue(formValue);

                    if (position == -1) {
                        tableValue.add(formResult.resultValue);
                    } else {
                        tableValue.set(position, formResult.resultValue);
                    }
                    valueMap.put(link, tableValue);
                }
            } else {
                Timber.e("Empty arguments from table");
            }
        } else if (action == NavigationAction.DOCUMENT_UPLOAD_PDF_EDIT) {

            String controlId = formResult.parentControlId;

            if (controlId == null || StringUtils.isEmpty(controlId)) {
                Timber.e("Empty arguments from pdf editor");
            } else {

                String key = formResult.parentControlId;
                if (StringUtils.isNotEmpty(key)) {

                    // The result's first value is taken as a PDF form value, cloned under the
                    // parent id and copied into a document value together with its form fields.
                    SPdfDocumentValueBase base = ((SPdfFormValue) val.getValues().get(0)).clone(key);
                    SPdfDocumentValue value = new SPdfDocumentValue(key);
                    base.copyTo(value);

                    value.setPdfFormFields(base.getPdfFormFields());

                    formValue.addControlValue(value);

                    valueMap.put(key, value);
                }
            }

        } else if (action == NavigationAction.ENTER_TABLE_SELECTION) {
            // A table selection result must hold exactly one selection value. Anything else is
            // logged and ignored.
            if (val.getValues().size() != 1 || !(val.getValues().get(0) instanceof STableSelectionValue)) {
                Timber.e("Invalid value for table selectiobn result");
            } else {
                STableSelectionValue stableSelectionValue = (STableSelectionValue)val.getValues().get(0);
                String cntrlId = stableSelectionValue.getControlId();
                TableSelectionControl tableSelectionControl = (TableSelectionControl) SnappiiApplication.getConfig().getControlById(cntrlId);
                List<SFormValue> forms = stableSelectionValue.getRows();
                // In data-mapping mode one selected row copies those of its values the form
                // already knows. No selected rows clears every mapped input. Two or more rows
                // change no inputs, though the selection is still stored on the button value.
                if (tableSelectionControl.getSelectionMode() == TableSelectionControl.SelectionMode.DATA_MAPPING) {
                    SValue parentValue = formValue.getValueByControlId(formResult.parentControlId);
                    if (parentValue instanceof STableSelectionButtonValue) {
                        ((STableSelectionButtonValue) parentValue).setTableSelectionValue(stableSelectionValue);
                    }
                    if (forms.size() == 1) {
                        for (SValue formTableValue : forms.get(0).getValues()) {
                            String controlId = formTableValue.getControlId();
                            if (formValue.containsValueForControl(controlId)) {
                                formValue.addControlValue(formTableValue);
                                valueMap.put(controlId, formTableValue);
                            }
                        }
                    } else if (forms.size() == 0) {
                        for (DataMapping map : (Collection<TableSelectionDataMapping>) tableSelectionControl.getFields()) {
                            SValue dataMappingValue = formValue.getValueByControlId(map.getInputFieldId());
                            if (null != dataMappingValue) {
                                dataMappingValue.setTextValue("");
                                dataMappingValue.setEmpty(true);
                                valueMap.put(map.getInputFieldId(), dataMappingValue);
                            }
                        }
                    }
                } else {
                    // Otherwise rows from an earlier selection are removed and rebuilt, one per
                    // selected form. Hashes are read by the same index, so both lists must line
                    // up.
                    final String tableInputControlId = tableSelectionControl.getTableInputId();
                    STableInputValue tableInputValue = (STableInputValue) formValue.getValueByControlId(tableInputControlId);
                    if (null == tableInputValue) {
                        Timber.e("cannot find table value for table selection");
                    } else {
                        AbstractTableInput tableInputControl = (AbstractTableInput) SnappiiApplication.getConfig().getControlById(tableInputControlId);

                        tableInputValue.clearRowsFromTableSelection();

                        List<Integer> hashes = stableSelectionValue.getItemsHashCodes();
                        // A template of empty values for every form input of the table. Each row
                        // starts from a clone of it, so columns missing from the result stay
                        // empty.
                        SFormValue clearForm = new SFormValue(tableInputControlId);
                        List<Control> controls = tableInputControl.getControls();
                        for (Control control1 : controls) {
                            if (control1 instanceof FormInput) {
                                SValue emptyValue = SValueFactory.createControlValue(control1, (DatasourceItem) null);
                                clearForm.addControlValue(emptyValue);
                            }
                        }

                        for (int i = 0; i < forms.size(); ++i) {
                            SFormValue formValue = clearForm.clone(tableInputControlId);
                            for (SValue formTableValue : forms.get(i).getValues()) {
                                formValue.addControlValue(formTableValue);
                            }

                            // The row's datasource item is copied and pointed at the table's
                            // datasource. The original item is left unchanged.
                            DatasourceItem item = forms.get(i).getDatasourceItem();
                            if (item != null) {
                                formValue.setDatasourceItem(item.copy());
                                formValue.getDatasourceItem().setDataSourceId(tableInputControl.getDataSourceId());
                            }

                            tableInputValue.addRowFromTableSelection(formValue, hashes.get(i));
                        }
                        TableUtils.fullRecalculateTableRows(tableInputValue, tableInputControl);
                        valueMap.put(tableInputControlId, tableInputValue);
                    }
                }
            }
        } else if (action == NavigationAction.SELECT_ADDRESS_FROM_LIST || action == NavigationAction.SELECT_CREDIT_CARD_FROM_LIST) {
            // The chosen address or card replaces the one in the linked input. It needs the input
            // id and exactly one result value.
            if (formResult.tableId == null) {
                Timber.e("Empty arguments from input with list");
            } else if (val.getValues().size() != 1) {
                Timber.e("Invalid value for list selection result");
            } else {
                String linkedInputId = formResult.tableId;
                SValue listedValue = val.getValues().get(0);
                SValue linkedValue = formValue.getValueByControlId(linkedInputId);
                if (linkedValue != null && listedValue != null) {
                    if (action == NavigationAction.SELECT_ADDRESS_FROM_LIST) {
                        ((SAddressInputValue) linkedValue).setAddress(((SAddressInputValue) listedValue).getAddress());
                    } else {
                        ((SCardInputValue) linkedValue).setCreditCard(((SCardInputValue) listedValue).getCreditCard());
                    }
                    valueMap.put(linkedInputId, linkedValue);
                }
            }
        } else if (action == NavigationAction.ADD_CREDIT_CARD_FORM) {
            if (formResult.tableId == null) {
                Timber.e("Empty arguments from card input");
            } else {
                String cntrlAddCardId = formResult.tableId;
                SCardInputValue cardInputValue = (SCardInputValue) formValue.getValueByControlId(cntrlAddCardId);
                if (cardInputValue != null) {
                    SCardInputValue.CreditCard card = new SCardInputValue.CreditCard();
                    CardInput cardControl = (CardInput) SnappiiApplication.getConfig().getControlById(cntrlAddCardId);
                    List<SValue> values = val.getValues();
                    // Each result value is matched against the card control's field ids, and any
                    // non-empty address fills the billing fields. The brand is recomputed after
                    // each value, so the last pass uses the final number.
                    for (SValue v : values) {
                        if (v.getControlId().equals(cardControl.getCardNumberCtrlId())) {
                            card.setNumber(v.getTextValue());
                        } else if (v.getControlId().equals(cardControl.getExpMonthCtrlId())) {
                            card.setExpMonth(v.getTextValue());
                        } else if (v.getControlId().equals(cardControl.getExpYearCtrlId())) {
                            card.setExpYear(v.getTextValue());
                        } else if (v.getControlId().equals(cardControl.getCvcCtrlId())) {
                            card.setCvc(v.getTextValue());
                        } else if (v.getControlId().equals(cardControl.getCardholderNameCtrlId())) {
                            card.setCardholderName(v.getTextValue());
                        } else if (v instanceof SAddressInputValue) {
                            if (!v.isEmpty()) {
                                SAddressInputValue.Address address = ((SAddressInputValue) v).getAddress();
                                card.setAddressLine1(address.getLine1());
                                card.setAddressLine2(address.getLine2());
                                card.setAddressCity(address.getCity());
                                card.setAddressState(address.getState());
                                card.setAddressCountry(address.getCountry());
                                card.setAddressZip(address.getZip());
                            }
                        }
                        CreditCardValidator validator = new CreditCardValidator();
                        card.setBrand(validator.getType(card.getNumber()));
                    }
                    cardInputValue.setCreditCard(card);
                    valueMap.put(cntrlAddCardId, cardInputValue);
                }
            }
        }

        // A payment form set to submit its parent submits this form when its parent id matches.
        if (val != null) {
            String formId = val.getControlId();
            Control control = SnappiiApplication.getConfig().getControlById(formId);
            if (control instanceof PaymentControl) {
                if (((PaymentControl) control).isSubmitParentForm()) {
                    if (val.getParentControlId().equals(getControlId())) {
                        formSubmit();
                    }
                }
            }
        }

        // Changed values are marked non-default and set on attached views. Dependent formulas run,
        // or every formula when the targeted run returns false. The change then counts as user
        // input.
        if (!valueMap.isEmpty()) {
            List<SView> attachedViews = pagerAdapter.getAttachedViews();
            for (SView view : attachedViews) {
                String controlId = view.getControlId();
                if (valueMap.containsKey(controlId)) {
                    SValue linkedValue = valueMap.get(controlId);
                    linkedValue.setParentValue(formValue);
                    linkedValue.setDefault(false);
                    setNeedRecalculate(true);
                    view.setValue(linkedValue);
                }
            }
            if (!formulasManager.recalculateDependentCalc(valueMap.keySet())) {
                formulasManager.recalculateAll();
            }

            radioInputManager.updateValues();

            onUserInput();
        }
    }

    @Override
    public void onOfflineStateChanged(boolean available) {
        // Offline availability is pushed into every attached offline preload button. The value is
        // marked non-empty so the view shows it.
        if (isDestroyed || !pageCreated) { // no pages yet (they take the state when made), or none left
            return;
        }
        for (SView view: (List<SView>) pagerAdapter.getAttachedViews()) {
            if (view instanceof SOfflineButtonProgressView) {
                SOfflineButtonProgressView progressView = (SOfflineButtonProgressView) view;
                SOfflineDataPreloadValue value = (SOfflineDataPreloadValue) progressView.getValue();
                value.setChecked(available);
                value.setEmpty(false);
                progressView.setValue(value);
            }
        }
    }

    @Override
    public void onPageCreated(BaseFormPageAdapter adapter, final int pageIndex, FormLayout formLayout) {
        Timber.d("onPageCreated");

        // Clears any keyboard left from the previous page.
        keyboardHide();

        // The restored scroll is posted so it applies after the page is laid out.
        if (initPageNumber == pageIndex && initScrollY > 0) {
            handler.post(() -> formLayout.jumpFormToY(initScrollY));
        }

        // set values from formValue to views
        final boolean isPdfForm = control instanceof PdfForm;
        List<SView> sViews = adapter.getViewsOnPage(pageIndex);

        // For every view on the new page, the stored visibility and enabled state are applied and
        // the value's parent is set before the value goes in.
        for (SView view : sViews) {
            String ctrlId = view.getControlId();

            Control ctrl = control.getControlByControlId(ctrlId);

            SValue value = formValue.getValueByControlId(ctrlId);
            if (value != null) {
                view.setVisible(value.isVisible());
                view.setViewEnabled(value.isEnabled());
                value.setParentValue(formValue);
            }

            if (view instanceof STableInputView) {
                // Table rows are fully recalculated before the table view shows them.
                TableUtils.fullRecalculateTableRows((STableInputValue) value, (AbstractTableInput) ctrl);
            }

            // In a multiline entry form, an empty date field with a non-blank default is set to
            // the current time.
            if (control instanceof MultilineEntryInput) {
                if (value != null && value.isEmpty() && ctrl instanceof DatetimeInput) {
                    DatetimeInput di = (DatetimeInput) ctrl;
                    if (StringUtils.isNotBlank(di.getDefaultValue()) && value instanceof SCalendarValue) {
                        SCalendarValue cv = (SCalendarValue) value;
                        value.setEmpty(false);
                        cv.setCalendar(Calendar.getInstance());
                    }
                }
            }

            view.setValue(value);

            // On PDF forms, each PDF control with a frame is bound to the page's PDF view and its
            // overlay synced.
            if (isPdfForm && (ctrl instanceof PdfControl)) {
                final PdfControl control = (PdfControl) ctrl;
                if (control.getPdfFrame() != null) {
                    final PdfOverlayBinder binder = formLayout.getPdfView().bind(view, control);
                    binder.syncOverlay();
                }
            }

            if (view instanceof SClickable) {
                ((SClickable) view).setSButtonClickListener(this);
            }

            if (view instanceof HasInputHistory && ctrl instanceof FormInput) {
                // set input history to view
                boolean historyEnabled = ((FormInput) ctrl).isSaveInputHistory();
                final HasInputHistory inputMgmtView = (HasInputHistory) view;
                inputMgmtView.setHistoryEnabled(historyEnabled);
                if (historyEnabled) {
                    InputHistoryManager.setInputHistory(ctrlId, inputMgmtView);
                }
            }

            view.setSViewListener(this);

            if (view instanceof SSearchable) {
                ((SSearchable) view).setSearchListener(this);
            }

            // Set behavior config for child views
            if (view instanceof FormView) {
                // Nested universal forms inherit this form's behaviour config.
                FormView formViewChild = (FormView) view;
                if (formViewChild.getControl() instanceof UniversalForm) {
                    formViewChild.setBehaviourConfig(getBehaviourConfig());
                }
            }

            if (view instanceof SCanBeChanged) {
                ((SCanBeChanged) view).setUserInputListener(this);
            }

            if (view instanceof ContainerDataObserver) {
                dataObservable.registerObserver((ContainerDataObserver) view);
            }
        }

        // After binding, views refresh and radio groups are recomputed before the layout refresh
        // and before queued tasks run.
        refreshViews();
        radioInputManager.updateGroupsValue();

        Timber.d("requestLayout before afterPageCreatedTasks ");
        refreshFormLayout();

        // Queued tasks run in order and are removed as they run, so each runs once, after the
        // page's views are bound.
        for (Iterator iterator = afterPageCreatedTasks.iterator(); iterator.hasNext(); ) {
            ((Runnable) iterator.next()).run();
            iterator.remove();
        }

        for (Object obj : sViews) {
            SView view = (SView) obj;
            if (view instanceof SAdvancedListView) {
                ((SAdvancedListView) view).setInvalidateListener(this);
            } else if (view instanceof FormView) {
                // Nested forms report invalidation to this view, and their behaviour tasks are
                // queued for their own page creation.
                FormView formViewChild = (FormView) view;
                formViewChild.setInvalidateListener(this);
                formViewChild.performBehaviour();
            }
        }

        checkAndDisableSharingButtons(sViews);

        // Page creation is marked done and recalculation enabled only at the end. Earlier steps
        // therefore do not trigger formulas.
        pageCreated = true;
        setNeedRecalculate(true);
        recalculateFilledPercentage();
    }

    @Override
    public void onPageCreationStarted(BaseFormPageAdapter baseFormPageAdapter, int page) {
        // Recalculation stays off while a page builds, until onPageCreated finishes.
        setNeedRecalculate(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pageNumber) {
        // The flag passed as last page is true for universal forms without a submit button on each
        // page, whatever page is shown.
        if (null != changeTitleListener) {
            final Control control = getControl();
            String title = getTitle();
            boolean isLastPage = control instanceof UniversalForm && !((UniversalForm) control).isSubmitButtonOnEachPage();
            changeTitleListener.onChangeTitle(isLastPage, title);
        }

        // On each page change, overlays are synced, the menu is rebuilt and the keyboard mode is
        // chosen for the page.
        syncPdfOverlaysOnPage(pageNumber);
        addCustomMenuItems(pageNumber);

        setKeyboardType(pageNumber);
    }

    @Override
    public void onPause() {
        if (!isDestroyed && pageCreated) {
            List sViews = pagerAdapter.getAttachedViews();
            for (Object view : sViews) {
                if (view instanceof ActivityLifecycleListener) {
                    ((ActivityLifecycleListener) view).onPause();
                }
            }
        }
        // Both registrations are removed even before pages exist. onResume adds them back.
        DataSourceManager.getInstance().unregisterInvalidateListener(this);
        DataPreloadManager.getInstance().unregisterStateChangedListener(this);
    }

    @Override
    public void onProgressStateChanged(boolean inProgress) {
        // Progress changes are pushed into every attached offline preload button, and the value is
        // marked non-empty.
        if (isDestroyed || !pageCreated) { // no pages yet (they take the state when made), or none left
            return;
        }
        for (SView view: (List<SView>) pagerAdapter.getAttachedViews()) {
            if (view instanceof SOfflineButtonProgressView) {
                SOfflineButtonProgressView progressView = (SOfflineButtonProgressView) view;
                SOfflineDataPreloadValue value = (SOfflineDataPreloadValue) progressView.getValue();
                value.setLoadingInProgress(inProgress);
                value.setEmpty(false);
                progressView.setValue(value);
            }
        }
    }

    @Override
    public void onResume() {
        Runnable resumeTask = new ResumeTask();
        // Re-registers for datasource changes when a control is set. Child resumes run now, or
        // once pages exist.
        if (control != null) {
            initInvalidateWhenDataSourceChanged();
        }
        if (pageCreated) {
            resumeTask.run();
        } else {
            afterPageCreatedTasks.add(resumeTask);
        }

        updateAppInfo();
        DataPreloadManager.getInstance().registerStateChangedListener(this);
    }

    @Override
    public boolean onSButtonClick(SView button) {
        List<Control> allVisibleControls = getAllVisibleControls();
        // Builds the action for the clicked button from the visible controls and the current
        // value. No action means nothing to run, and in every path the click counts as handled.
        Executor listener = buttonListenerFactory
                .setButtons(allVisibleControls)
                .setFormValue(formValue)
                .getListener(button);

        if (listener == null) {
            return true;
        } else {
            listener.execute();
        }

        keyboardHide();

        return true;
    }

    @Override
    public void onSearchStarted(String text, String filterOn) {
        keyboardHide();
    }

    @Override
    public void onUserInput() {
        hasUserInput = true;
    }

    @Override
    public void onValueChanged(SValue valueEntered) {
        Timber.d("logging onValueChanged()");

        SValue val = valueEntered;
        // Radio changes go through the group manager, which may return null; then nothing is
        // stored.
        if (val instanceof SRadioInputValue) {
            val = radioInputManager.onValueUpdated((SRadioInputValue) val, pagerAdapter.getAttachedViews());
        }

        // We need to keep focus
        final View focus = FormView.this.findFocus();

        if (val == null) {
            return;
        }

        List<SView> views = pagerAdapter.getAttachedViews();

        // The value is stored before formulas run, so dependents read the new input.
        formValue.addControlValue(val);

        // Saving stays disabled until dependent recalculation finishes.
        if (null != appMenuProvider) {
            appMenuProvider.enableSaveOptionMenu(false);
        }

        formulasManager.recalculateDependentCalc(val, () -> {
            if (null != appMenuProvider) {
                appMenuProvider.enableSaveOptionMenu(true);
            }
        });

        checkAndDisableSharingButtons(views);

        String ctrlId = valueEntered.getControlId();

        final Config config = SnappiiApplication.getConfig();

        // A changed list value updates the child multiple-choice lists that depend on it.
        if (valueEntered instanceof SListValue) {
            updateChildMultichoice((MultipleChoiceList) config.getControlById(ctrlId));
        }

        recalculateFilledPercentage();

        // Focus captured before the updates is restored, so recalculation does not move the
        // cursor.
        if (focus != null) {
            focus.requestFocus();
        }

        syncPdfOverlay(ctrlId);
    }

    public void performBehaviour() {
        // Queues submit, result handling and initial-state capture as the config asks. They run at
        // the next page creation, in this order.
        if (null != behaviourConfig) {
            if (behaviourConfig.needSubmitAfterLoad) {
                FormSubmitTask submitTask = new FormSubmitTask();
                afterPageCreatedTasks.add(submitTask);
            }
            if (behaviourConfig.needProcessResult) {
                FormResultTask formResultTask = new FormResultTask();
                afterPageCreatedTasks.add(formResultTask);
            }
            if (behaviourConfig.needSaveInitialState) {
                SaveInitialStateTask saveInitialValuesTask = new SaveInitialStateTask();
                afterPageCreatedTasks.add(saveInitialValuesTask);
            }
        }
    }

    @Override
    public void refresh() {
        refreshViews();
    }

    public void refreshViews() {
        if (null == pagerAdapter) {
            return;
        }

        List<SView> sViews = pagerAdapter.getAttachedViews();
        for (SView v : sViews) {
            if (!(v instanceof Refreshable)) {
                continue;
            }
            // Manual-refresh views are skipped unless the behaviour config asks for them too.
            if (behaviourConfig.needRefreshManualControls || !manualRefreshedControlIds.contains(v.getControlId())) {
                refreshView(v);
            }
        }
    }

    public void refreshViews(List cntrlIds) {
        // Null or empty lists do nothing. Listed views are forced to refresh even when manually
        // refreshed.
        if (cntrlIds == null || cntrlIds.isEmpty()) {
            return;
        }

        List<SView> views = pagerAdapter.getAttachedViews();
        for (SView v : views) {
            if (cntrlIds.contains(v.getControlId())) {
                forceRefreshView(v);
            }
        }
    }

    /**
     * Reset form
     *
     * @param updateFromControls whether to hide the keyboard and restore the saved initial values
     */
    public void reset(boolean updateFromControls) {
        Timber.d("reset");

        // Nothing to reset before pages exist.
        if (!pageCreated) {
            return;
        }

        if (updateFromControls) {
            Utils.hideKeyboard(getContext(), this);
        }

        setNeedRecalculate(false);

        // Formulas are off while values are rebuilt, so partial states do not trigger them.
        formulasManager.setEnabled(false);

        clearFilters();

        clearServerFilteredControls();

        // Values are rebuilt in order: clear, form-level auto-fill, the saved snapshot when
        // requested, then defaults for every control still missing one.
        formValue.clearValues();
        formValue.addControlValues(formLevelAutoFillValues);

        if (updateFromControls && null != initialValues) {
            formValue.addControlValues(initialValues);
        }

        List<SValue> autoFillValues = createControlValues(datasourceItemForAutoFill, getControl().getPages(), formValue.getValues(), getType(), formValue.getMode());
        formValue.addControlValues(autoFillValues);
        radioInputManager.updateValues();
        radioInputManager.updateGroupsValue();

        DataPreloadManager.updateValue(formValue);

        formulasManager.setEnabled(true);
        formulasManager.setListeners(this, this, this, this, this, this);

        // Manual controls are recalculated but defaults are not. The callback stops if the view
        // was destroyed meanwhile.
        formulasManager.recalculateAll(true, false, () -> {
            if (isDestroyed) {
                return;
            }

            List<SView> sViews = pagerAdapter.getAttachedViews();
            for (SView view : sViews) {
                // PDF viewers reset themselves. Every other view gets the rebuilt value with its
                // current enabled state.
                if (view instanceof PdfViewer) {
                    final PdfViewer pdfView = (PdfViewer) view;
                    pdfView.reset(updateFromControls);
                } else {
                    SValue value = formValue.getValueByControlId(view.getControlId());
                    if (value != null) {
                        value.setEnabled(view.isViewEnabled());
                        value.setParentValue(formValue);
                        view.setValue(value);
                    }
                }
            }

            refreshViews();
            refreshFormLayout();
            setNeedRecalculate(true);
            recalculateFilledPercentage();
            loadInputHistory();
            syncPdfOverlays();

            // The rebuilt form counts as untouched.
            hasUserInput = false;
        });
    }

    /**
     * Reset last saved data
     */
    public void resetSavedData() {
        // Drops the draft stored for this form.
        formValueDatabaseInteractor.resetSavedData(formValue, control);
    }

    public void runSubmit(UniversalForm universalForm, SFormValue formValue, Submitter.SubmissionListener submissionListener,
                          List actions, FormSubmitTaskRecord.UserChosenReportType reportFormat) {
        boolean internetSubmit = true;

        // Offline, ordinary forms are handed to the submitter for offline submission. Login and
        // sign-up forms show the error and stop instead.
        if (!Utils.isConnected()) {
            if (!isLoginOrSignUpAction(getControl())) {
                internetSubmit = false;
            } else {
                showInternetError();
                return;
            }
        }

        Submitter submitter = submitterFactory.getSubmitter(getContext(), universalForm, formValue, actions,
                reportFormat, internetSubmit);

        // Kept so destroy can stop it.
        this.submitter = submitter;

        submitter.setSubmissionListener(submissionListener);

        submitter.submit();
    }

    public void saveAndBack(boolean clearHistory) {
        keyboardHide();

        clearFilters();

        final Control control = getControl();
        // Payment forms forget user cards before leaving.
        if (control instanceof PaymentControl) {
            ((PaymentControl) control).clearUserCards();
        }

        // Table input values are marked as not needing recalculation before they go back to the
        // caller.
        if (this.control instanceof AbstractTableInput) {
            formValue.needRecalculate = false;
        }

        Executor action = () -> SnappiiApplication.getFormManager().popForm(formValue, clearHistory);

        // Without pages there is nothing to save, so the form pops at once.
        if (!pageCreated) {
            action.execute();
            return;
        }

        // Lazy views are processed into the value, the user may be asked to save, and then the
        // form pops.
        updateValue(() -> saveFormData(action, true));
    }

    public void saveFormData(Executor saveHistoryAction, boolean needShowDialog) {
        // With nothing to save the follow-up runs at once. Otherwise the dialog decides, or
        // everything is stored straight away when no dialog is wanted.
        List formsToSave = prepareFormsToSave();
        if (formsToSave.isEmpty()) {
            saveHistoryAction.execute();
            return;
        }

        if (needShowDialog) {
            showSaveDialog(saveHistoryAction, formsToSave);
        } else {
            saveAllFormDataToLocalDatabase(formsToSave);
            saveHistoryAction.execute();
        }
    }

    public void sendActivityResults(Collection items) {
        // Before pages exist the results wait in a task for the next page creation.
        if (pageCreated) {
            applyActivityResults(items);
        } else {
            afterPageCreatedTasks.add(new ActivityResultsTask(items));
        }
    }

    public void setAppMenuProvider(AppMenuProvider appMenuProvider) {
        this.appMenuProvider = appMenuProvider;
    }

    /**
     * Sets the behaviour config
     *
     * @param behaviourConfig the new behaviour config
     */
    public void setBehaviourConfig(FormBehaviourConfig behaviourConfig) {
        this.behaviourConfig = behaviourConfig;
    }

    /**
     * Change title listener
     *
     * @param changeTitleListener {@link OnChangeTitleListener} change title listener
     */
    public void setChangeTitleListener(OnChangeTitleListener changeTitleListener) {
        this.changeTitleListener = changeTitleListener;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * The invalidated listener
     *
     * @param invalidateListener invalidateListener
     */
    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    /**
     * Sets the needLoginListener
     *
     * @param listener listener
     */
    public void setNeedLoginListener(NeedLoginListener listener) {
        this.needLoginListener = listener;
    }

    /**
     * @param controlId value of controlId for setting
     */
    public void setParentControlId(String controlId) {
        this.parentControlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {

    }

    public void setSubmitterFactory(SubmitterFactory submitterFactory) {
        // Replaces the default submitter factory. The new one applies to submits started after
        // this call.
        this.submitterFactory = submitterFactory;
    }

    /**
     * Sets the viewType
     *
     * @param viewType the new viewType
     */
    public void setType(int viewType) {
        type = viewType;
    }

    /**
     * Set form data. This may be a current form data or data that can be obtained from control. This data can be
     * changed/updated by formulas manager.
     *
     * @param value Form data. May contain controls values
     */
    public void setValue(SFormValue value) {
        // Pending posts are dropped, and the page flag goes false so callbacks during loading
        // touch only values. The old views are removed before a new load starts.
        handler.removeCallbacksAndMessages(null);
        pageCreated = false;
        cleanContent();
        formValue = value;
        loadData();
    }

    @Override
    public void setValue(SValue value) {
        setValue((SFormValue) value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void showListRecalculated(String controlId, final String key, final boolean visibility) {
        // The container page's visibility is stored first, so pages created later see it.
        SValue val = formValue.getValueByControlId(controlId);
        if (val instanceof SContainerValue) {
            SContainerValue.Page p = ((SContainerValue) val).getPageById(key);
            if (p != null) {
                p.setVisible(visibility);
            }
        }
        if (!pageCreated) {
            return;
        }

        SView page = null;

        // Only the first attached multi-tab view is checked. It is used when its id matches, or
        // else asked for a visible view with this id.
        for (SView v : (List<SView>) pagerAdapter.getAttachedViews()) {
            if (v instanceof MultiTabView) {
                MultiTabView mtv = (MultiTabView) v;

                if (controlId.equals(v.getControlId())) {
                    page = v;
                } else {
                    page = mtv.getVisibleViewById(controlId);
                }

                break;
            }
        }

        if (page instanceof MultiTabView) {
            ((MultiTabView) page).visibilityOfTabChanged(key, visibility);
        }
    }

    @Override
    public void showRecalculated(String controlId, boolean visibility) {
        // The value keeps the new visibility even when the config is missing.
        SValue value = formValue.getValueByControlId(controlId);
        if (value != null) {
            value.setVisible(visibility);
        }

        final Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return;
        }

        Control ctrl = SnappiiApplication.getConfig().getControlById(controlId);
        // Hiding or showing a radio input recomputes whether its group is enabled.
        if (ctrl instanceof RadioInput) {
            RadioInput radioInput = (RadioInput) ctrl;
            radioInputManager.enableRadioGroup(radioInput.getGroupId(), formValue.getValues());
        }

        // Before pages exist the linked control's value is updated too, and views are not touched.
        if (!pageCreated) {
            SValue linked = getLinkedValue(ctrl);
            if (linked != null) {
                linked.setVisible(visibility);
            }
            return;
        }

        for (SView v : (List<SView>) pagerAdapter.getAttachedViews()) {
            if (controlId.equals(v.getControlId())) {
                v.setVisible(visibility);
                break;
            }
        }

        // Observers hear the change, and the layout refreshes so space for hidden views is
        // reclaimed.
        dataObservable.notifyVisibleChanged(controlId, visibility);

        refreshFormLayout();
    }

    /**
     * Store form data to local data Base
     */
    public void storeFormDataToDatabase() {
        // Stored under this form's control. loadFormDataFromDatabase reads it back.
        formValueDatabaseInteractor.storeFormDataToDatabase(formValue, control);
    }

    public void updateAppInfo() {
        final SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        // Only preview production modules update, and the update runs on a new background thread.
        if (module != null && module.isPreviewProductionModule()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    module.updateAppInfo();
                }
            }).start();
        }
    }

    /**
     * Update where clauses of invisible table selections and process values of attached views into formValue,
     * then run afterAllUpdated.
     */
    public void updateValue(Runnable afterAllUpdated) {
        // Where clauses are refreshed first so they are part of the processed values. The callback
        // runs once lazy views finish.
        updateInvisibleTableSelectionWhereClouse();
        LazyViewsProcessor.process(pagerAdapter.getAttachedViews(), formValue, afterAllUpdated);
    }

    @Override
    public void valueRecalculated(String controlId, SValue value) {
        Timber.d("value recalculated " + controlId + "   " + value);
        // Null results are ignored. Observers hear every value, even for controls without an
        // attached view.
        if (value == null) {
            return;
        }

        dataObservable.notifyValueChanged(value);

        final SView view = getAttachedViewById(controlId);
        if (view == null) {
            return;
        }

        // Most refreshable views are force refreshed. Multi-choice views only react to non-default
        // values, by updating their filter; all others receive the value directly.
        if (view instanceof Refreshable && !(view instanceof DSCalculatedFieldView) && !(view instanceof SMultiChoiceView)) {
            forceRefreshView(view);
        } else if (view instanceof SMultiChoiceView && (value.isDefault() == null || !value.isDefault())) {
            // notify the multiple choice view that its filter changed
            ((SMultiChoiceView) view).filterChanged();
        } else {
            view.setValue(value);
        }
    }

    @Override
    public boolean wantReceive() {
        // Child views call this to decide whether their changes should trigger formulas.
        return needRecalculate;
    }

    /**
     * Finds the target view on its page and posts the scroll, so the view's top is read after
     * layout. A page view that is not yet created is logged instead.
     */
    private final class NavigateToViewTask implements Runnable {

        final String controlIdToOpen;
        final int finalPageNum;

        NavigateToViewTask(String ctrlId, int pageNumber) {
            this.controlIdToOpen = ctrlId;
            this.finalPageNum = pageNumber;
        }

        @Override
        public void run() {
            List<SView> viewsOnPage = pagerAdapter.getViewsOnPage(finalPageNum);
            for (final SView sView : viewsOnPage) {
                if (sView.getControlId().equals(controlIdToOpen)) {
                    final FormLayout pageView = (FormLayout) viewPager.getPageView(finalPageNum);
                    if (pageView != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final int top = ((View) sView).getTop();
                                pageView.scrollFormToY(top);
                            }
                        });
                    } else {
                        Timber.d("NavigateToViewTask: FormLayout is null. pageNumber = " + finalPageNum);
                    }
                }
            }
        }
    }

    /**
     * Restores saved state into attached views by control id and then empties the map, so a second
     * run restores nothing.
     */
    private final class LoadStateTask implements Runnable {

        final HashMap nestedViewState;

        LoadStateTask(HashMap views) {
            nestedViewState = views;
        }

        @Override
        public void run() {
            List<SView> sViews = pagerAdapter.getAttachedViews();
            for (SView v : sViews) {
                if (v instanceof HasSerializableState && nestedViewState.containsKey(v.getControlId())) {
                    ((HasSerializableState) v).loadState((Serializable) nestedViewState.get(v.getControlId()));
                }
            }
            nestedViewState.clear();
        }
    }

    private final class FormResultTask implements Runnable {
        @Override
        public void run() {
            // Replays the form result stored in the behaviour config.
            onFormResult(behaviourConfig.formResult);
        }
    }

    private final class ActivityResultsTask implements Runnable {
        private final Collection items;

        ActivityResultsTask(Collection items) {
            this.items = items;
        }

        @Override
        public void run() {
            // Delivers the queued results once pages and views exist.
            applyActivityResults(items);
        }
    }

    private final class ResumeTask implements Runnable {
        @Override
        public void run() {
            // Passes resume to attached views that follow the activity lifecycle.
            List sViews = pagerAdapter.getAttachedViews();
            for (Object view : sViews) {
                if (view instanceof ActivityLifecycleListener) {
                    ((ActivityLifecycleListener) view).onResume();
                }
            }
        }
    }

    private final class FormSubmitTask implements Runnable {
        @Override
        public void run() {
            // Submits with the configured actions after the page is ready.
            formSubmit();
        }
    }

    /**
     * Listener for user action which submits form and the user is not
     * logged
     */
    public interface NeedLoginListener {
        /**
         * Called when the user action requires a user to log in and
         * the user is not logged yet.
         */
        void needLogin();
    }

    /**
     * Interface for show dialog with user form format choice
     */
    public interface ChooseFormatCallback {
        /**
         * Called with DEFAULT when no choice is needed, and otherwise with the value mapped from
         * the dialog choice.
         */
        void onReportFormatSelected(FormSubmitTaskRecord.UserChosenReportType userChosenFormat);
    }

    /**
     * Listener that handle change Page Titte event
     */
    public interface OnChangeTitleListener {
        /**
         * On change Title event
         *
         * @param isLastPageAndNotification true if the control is a form whose submit button
         *                                  is not shown on each page
         * @param title                     String with current page title
         */
        void onChangeTitle(boolean isLastPageAndNotification, String title);
    }

    private final class SaveInitialStateTask implements Runnable {
        @Override
        public void run() {
            // Takes the snapshot after the page is ready, so it holds the loaded and auto-filled
            // values.
            saveInitialState();
        }
    }

    /**
     * Serializable snapshot written by getState and read by loadState. The nested map holds each
     * child view's own state by control id.
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = -1151384338040462737L;
        boolean hasUserInput = false;
        public String parentControlId = "";
        int formViewType = 0;
        int currentPageNumber;
        int scrollY;
        HashMap<String, Serializable> nestedViewState = new HashMap<>();
        private FormBehaviourConfig formBehaviourConfig = new FormBehaviourConfig();
    }
}
