/*
 * Shows a multi-choice control's selected labels as joined text, and hands dialog display, loading
 * and refresh to a choice source picked in init: either a static option list or a data-source
 * loader. Sources edit the view's current SListValue and send it back through setParentValue,
 * which calls valueChanged; setValue then clones it, redraws the text and updates the
 * required-field error, and the view listener is notified. Each source keeps a set of checked keys
 * that seeds every dialog and is rewritten after each selection. The data-source path builds a
 * select query from the control's search options, optionally narrowed by a parent multi-choice
 * selection, runs it off the main thread, and then either opens the dialog or rebuilds the value
 * automatically. init must run before values are set, and clear needs an existing value.
 */
package com.solrafen.snappii.ui.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.ChoiceFromDBOptions;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.adapters.FilteredChoiceListAdapter;
import com.solrafen.snappii.ui.adapters.FilteredChoiceListAdapter.ChooseItemTransformer;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataPager;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceInteractor;
import com.solrafen.snappii.ui.view.customListDialog.CustomListDialog;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Choice view. It shows the selected items joined by the control's delimiter, or the placeholder
 * when nothing is selected.
 * <p>
 * On click this view shows a dialog with the list of choices. Behavior of this dialog is defined
 * by {@link MultipleChoiceList}. The list of choices can come from 3 different sources:<ul>
 * <li>static array of items with string titles specified in control</li>
 * <li>data from dataSource using only filter</li>
 * <li>data from dataSource using parentMultipleSelect as a filter</li>
 * </ul>
 * Dialog supports Add new option feature only on static array of options.
 */
public class SMultiChoiceView extends SEditTextView implements ViewLifecycleListener, SView, View.OnClickListener, SCanBeCleared, SClickable {

    /**
     * Config for this view, set in init; setValue, showInternalProgress and refreshInstructions
     * read it, so none of them may run before init.
     */
    private MultipleChoiceList control;
    private UserInputListener listener;
    /**
     * Starts as the no-op listener so valueChanged can notify before anyone registers;
     * onDestroyView sets it to null, which is why valueChanged also checks for null.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;

    /**
     * This view's own clone of the selection, made in setValue; it is null until the first
     * setValue, and choice sources edit this object in place before handing it back through
     * valueChanged.
     */
    private SListValue value;
    private ProgressBar progressBar;
    /**
     * Picked by ChoiceSourceFactory in init, either the static-options source or the data-source
     * one; dialog, refresh and clear work are delegated to it.
     */
    private AbstractChoicesSource choiceSourceImpl;
    private SValue defaultValue;
    private SButtonListener sButtonListener;

    public SMultiChoiceView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    /**
     * The id is set before init so the clones made in setValue carry it, and the view is made
     * non-focusable so it behaves as a tappable field rather than a text input.
     */
    public static SView createView(Context context, MultipleChoiceList control) {
        SMultiChoiceView view = new SMultiChoiceView(context, control.getInputThemeName());
        view.setControlId(control.getControlId());
        view.setFocusable(false);
        view.init(control);
        view.setOnClickListener(view);
        return view;
    }

    private AbstractChoicesSource getImplementation() {
        return this.choiceSourceImpl;
    }

    private void refreshInstructions() {
        InstructionsPresenter instructionsPresenter = this.getInstructionsPresenter();
        if (instructionsPresenter != null) {
            // The error shows only for a required control whose value is missing or has no data; a
            // non-required control always hides it. Nothing happens when no instructions presenter
            // is attached.
            if (control.isRequired() && (getValue() == null || getValue().isEmpty())) {
                instructionsPresenter.showError();
            } else {
                instructionsPresenter.hideError();
            }
        }
    }

    private void showInternalProgress(boolean show) {
        // A hidden view skips the update entirely, so the spinner and hint stay as they were until
        // a later call made while the view is visible.
        if (getVisibility() != VISIBLE) {
            return;
        }
        String ph;
        // While loading, the hint is blanked and the spinner shown; when loading ends, the hint
        // returns to the control's placeholder.
        if (show) {
            this.progressBar.setVisibility(View.VISIBLE);
            ph = "";
        } else {
            this.progressBar.setVisibility(View.GONE);
            ph = this.control.getPlaceHolder();
        }
        this.setHint(ph);
    }

    @Override
    public void clear() {
        // Requires an existing value: it clones it, empties its data and drops the source's
        // checked keys so the next dialog opens with nothing ticked, then routes through
        // valueChanged so the text, the error state and the listener all update.
        SListValue listValue = getValue().clone(getControlId());
        listValue.setEmpty(true);
        listValue.getData().clear();
        getImplementation().clearCheckedHashes();
        valueChanged(listValue);
    }

    public void filterChanged() {
        // While the server filter still lacks inputs, a non-empty selection is cleared instead of
        // kept, and no load starts; only a ready filter lets the choice source reload.
        if (!this.control.getServerFilter().isFilterReady(null)) {
            Timber.d("search filter is not ready");
            if (value != null && !value.getData().isEmpty()) {
                this.clear();
            }
            return;
        }
        getImplementation().refresh();
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public SValue getDefaultValue() {
        return defaultValue;
    }

    @Override
    public SListValue getValue() {
        // Returns the stored clone itself, so choice sources that edit it change this view's value
        // directly.
        return this.value;
    }

    public void init(MultipleChoiceList control) {
        // Inline spinner placed before the text; it stays hidden until showInternalProgress(true).
        this.progressBar = new ProgressBar(getContext());
        this.progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout.LayoutParams) this.progressBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        this.progressBar.setVisibility(View.GONE);
        this.beforeTextGroup.addView(progressBar);
        this.control = control;
        // A blank placeholder leaves whatever hint the base view already had.
        if (StringUtils.isNotBlank(control.getPlaceHolder())) {
            this.setHint(control.getPlaceHolder());
        }

        Typeface font = StylingUtils.getTypeFaceOneOf(control.getCustomFontName());
        int style = StylingUtils.getStyleByName(control.getCustomFontStyle());
        this.setTypeface(font, style);
        this.setOnClickListener(this);
        this.setRequired(control.isRequired());

        // Created last, after the control is stored, because the source keeps both the control and
        // this view for its lifetime.
        this.choiceSourceImpl = ChoiceSourceFactory.getChoiceSourceImpl(control, this);
    }

    @Override
    public boolean isViewEnabled() {
        return super.isViewEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void onClick(View v) {
        // Disabled views ignore taps. An enabled tap only notifies the registered button listener;
        // without one, the click does nothing.
        if(!isEnabled() || !isViewEnabled()) return;

        if(sButtonListener != null) sButtonListener.onSButtonClick(this);
    }

    @Override
    public void onDestroyView() {
        // Drops every callback and lets the source release its resources; after this, valueChanged
        // skips notification because sViewListener is null.
        this.sViewListener = null;
        this.listener = null;
        this.sButtonListener = null;
        if (this.choiceSourceImpl != null) {
            this.choiceSourceImpl.onDestroy();
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setDefaultValue(SValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setSButtonClickListener(SButtonListener sButtonClickListener) {
        this.sButtonListener = sButtonClickListener;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        this.sViewListener = listener;
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void setValue(SValue value) {
        // Only list values are accepted; any other SValue type fails the cast.
        this.setValue((SListValue) value);
    }

    public void setValue(SListValue listValue) {
        // Stores a copy tagged with this control's id, then joins the labels in the set's
        // iteration order. For data {Red, Blue} and delimiter ", " the text becomes "Red, Blue";
        // empty data gives empty text, so the hint shows.
        this.value = listValue.clone(getControlId());
        String formattedString = StringUtils.join(this.value.getData(), this.control.getDelimiter());
        this.setText(formattedString);
        refreshInstructions();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        super.setViewEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * For the data-source variant this starts a load, and the dialog opens only when loading
     * finishes.
     */
    public void showChoicesDialog() {
        getImplementation().showDialog();
    }

    public void updateSelection() {
        // Only re-resolves an existing selection; with no value or empty data there is nothing to
        // match, so no load starts.
        if ((value != null) && !value.getData().isEmpty()) {
            getImplementation().refresh();
        }
    }

    public void valueChanged(SListValue value) {
        // The value is stored and displayed before the listener hears of it, and the listener
        // receives the stored clone rather than the argument.
        this.setValue(value);
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }
    }

    /**
     * Builds select queries for a data-source-backed choice control and runs them through a pager,
     * optionally narrowing the rows by a parent multi-choice selection.
     */
    public static class DataSourceChoicesLoader {

        private final DataSourceDataPager dataPager;
        private final MultipleChoiceList control;

        DataSourceChoicesLoader(MultipleChoiceList control, DataSourceDataPager dataPager) {
            this.control = control;
            this.dataPager = dataPager;
        }

        /**
         * Each call makes a fresh interactor and pager, so every control gets its own paging
         * state.
         */
        public static DataSourceChoicesLoader get(MultipleChoiceList control) {
            DataSourceInteractor interactor = new DataSourceInteractor();
            DataSourceDataPager dataPager = new DataSourceDataPager(interactor);
            return new DataSourceChoicesLoader(control, dataPager);
        }

        /**
         * Appends the control's server-search where items to the given list, which is mutated,
         * then hands the query to the pager and fetches one page. The page size is the maximum
         * int, so one page request covers the whole result size. Request params are set twice, and
         * the later value, from the variable-replaced options, is the one kept. The query is built
         * inside create, so it runs on the subscribing thread.
         */
        private Single<List<DatasourceItem>> getData(List<WhereItem> whereItems) {
            return Single.<Boolean>create(e -> {
                ServerSearchConditions params = control.getDbOptions().getServerSearchOptions().replaceVariables(null);
                whereItems.addAll(params.whereItems);
                SelectDataQuery selectDataQuery = new SelectDataQuery();
                selectDataQuery.setDataSourceId(control.getDbOptions().getDataSourceId());
                selectDataQuery.setWhereItems(whereItems);
                selectDataQuery.setRequestParams(control.getDbOptions().getServerSearchOptions().requestParams);
                selectDataQuery.setSortOptions(control.getDbOptions().getSortOptions());
                selectDataQuery.setPageSize(Integer.MAX_VALUE);
                selectDataQuery.setRequestParams(params.requestParams);
                dataPager.changeQuery(selectDataQuery);

                if (!e.isDisposed()) {
                    e.onSuccess(true);
                }
            }).flatMap(e -> dataPager.nextPage());
        }

        /**
         * Method returns values from {@link SListValue#getData} for parent multiple choice
         * indicated by parentMultiSelectInputId from multiple choice control
         */
        private static Single<Set<String>> getParentData(MultipleChoiceList control) {
            // A missing parent value, or one that is not a list value, throws inside create, so
            // subscribers receive it as an error signal.
            return Single.create(e -> {
                SValue parentMultiChoiceValue = getParentMultichoiceValue(control);
                if (!(parentMultiChoiceValue instanceof SListValue)) {
                    throw new IllegalArgumentException("Parent value for multiChoice is null. May be it is invalid controlId for parentMultiChoice");
                }

                Set<String> parentLabels = ((SListValue) parentMultiChoiceValue).getData();
                if (!e.isDisposed()) {
                    e.onSuccess(parentLabels);
                }
            });
        }

        private static SValue getParentMultichoiceValue(MultipleChoiceList control) {
            // Reads the value the form currently holds for the control's parentMultipleInputId;
            // the result can be null.
            return SnappiiApplication.getFormManager().getCurrentValue().getValueByControlId(control.getDbOptions().getParentMultipleInputId());
        }

        /**
         * Runs in two steps. Step one queries the first argument's data source for rows whose
         * display field equals any label selected in the parent, wrapped in brackets as an OR
         * list. Step two reads the relationship id from each of those rows and builds a bracketed
         * OR list on the second argument's child-id field. load passes the parent control first
         * and this control second.
         */
        private Single<List<WhereItem>> loadParentClauseToWhere(MultipleChoiceList control, MultipleChoiceList parentControl) {
            return getParentData(parentControl)
                    .flatMap(parentLabels -> {
                        ChoiceFromDBOptions choiceDatasourcesOptions = control.getDbOptions();
                        List<WhereItem> whereItems = new ArrayList<>();
                        ServerSearchConditions params = choiceDatasourcesOptions.getServerSearchOptions().replaceVariables(null);
                        whereItems.addAll(params.whereItems);
                        DataField displayField = SnappiiApplication.getConfig().getDataSourceById(choiceDatasourcesOptions.getDataSourceId()).getFieldById(choiceDatasourcesOptions.getFieldId());
                        // The bracket items wrap the per-label EQUALS items, each joined by OR;
                        // for labels A and B the list holds a left bracket, field=A, field=B, then
                        // a right bracket.
                        whereItems.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
                        for (String parentLabel : parentLabels) {
                            whereItems.add(new WhereItem(displayField, AdvancedSearchCondition.EQUALS, parentLabel, "OR"));
                        }
                        whereItems.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
                        SelectDataQuery selectDataQuery = new SelectDataQuery();
                        selectDataQuery.setWhereItems(whereItems);
                        selectDataQuery.setRequestParams(params.requestParams);
                        selectDataQuery.setDataSourceId(choiceDatasourcesOptions.getDataSourceId());
                        selectDataQuery.setSortOptions(choiceDatasourcesOptions.getSortOptions());
                        selectDataQuery.setPageSize(Integer.MAX_VALUE);

                        DataSourceSelectResult selectResult;
                        try {
                            // The blocking select runs on the subscribing thread; its checked
                            // exception is rethrown unchecked so Rx delivers it as an error.
                            selectResult = DataSourceManager.getInstance().selectSync(selectDataQuery);
                        } catch (Exception e) {
                            throw Exceptions.propagate(e);
                        }
                        return Single.just(selectResult.getItems());
                    }).flatMap(datasourcesParentItems -> {
                        List<WhereItem> whereItems = new ArrayList<>();
                        ChoiceFromDBOptions choiceDatasourcesOptions = control.getDbOptions();
                        ChoiceFromDBOptions parentChoiceDatasourcesOptions = parentControl.getDbOptions();
                        // The relationship between the two data sources supplies both field names:
                        // the parent id field is read from each step-one row, and the child id
                        // field chooses which field of the second argument's data source is
                        // matched.
                        Relationship relationship = RelationshipUtils.getCommonRelationship(parentChoiceDatasourcesOptions.getDataSourceId(), choiceDatasourcesOptions.getDataSourceId());
                        String parentIdField = relationship.getParentIdField();
                        DataField displayField = SnappiiApplication.getConfig().getDataSourceById(parentChoiceDatasourcesOptions.getDataSourceId()).getFieldById(relationship.getChildIdField());
                        whereItems.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
                        for (DatasourceItem item : datasourcesParentItems) {
                            // Rows flagged as deleted add no condition.
                            if (item.isSnappiiIsDeleted()) {
                                continue;
                            }
                            // Expects each row to hold an SValue under the parent id field; its
                            // text form becomes the match value.
                            String relationshipIdLabel = ((SValue) item.getValues().get(parentIdField)).getTextValue();
                            whereItems.add(new WhereItem(displayField, AdvancedSearchCondition.EQUALS, relationshipIdLabel, "OR"));
                        }
                        whereItems.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
                        return Single.just(whereItems);
                    });
        }

        /**
         * True while the pager has a request running; checkItems and checkByLabels do nothing
         * during that time.
         */
        public boolean isLoading() {
            return dataPager.isLoading();
        }

        /**
         * Returns null, not an empty Single, when the search filter still needs inputs, so callers
         * must check for null. When a parent multi-choice id is set, the where list comes from
         * loadParentClauseToWhere; otherwise the query starts from an empty list.
         */
        public Single<List<DatasourceItem>> load() {
            ChoiceFromDBOptions dbOptions = control.getDbOptions();
            if (!dbOptions.getServerSearchOptions().isFilterReady(null)) {
                Timber.d("search filter is not ready");
                return null;
            }
            String parentControlId = dbOptions.getParentMultipleInputId();
            if (StringUtils.isNotBlank(parentControlId)) {
                MultipleChoiceList parentChoiceControl = (MultipleChoiceList) SnappiiApplication.getConfig().getControlById(parentControlId);
                return loadParentClauseToWhere(parentChoiceControl, control)
                        .flatMap(this::getData);
            } else {
                return getData(new ArrayList<>());
            }
        }
    }

    private static abstract class ChoiceSourceFactory {

        /**
         * Only DATA_SOURCE selects the data-source implementation; every other source type gets
         * the static options list.
         */
        static AbstractChoicesSource getChoiceSourceImpl(MultipleChoiceList control, SMultiChoiceView initiator) {
            if (control.getChoiceListSource() == MultipleChoiceList.ChoiceListSource.DATA_SOURCE) {
                DataSourceChoicesLoader dataSourceChoicesLoader = DataSourceChoicesLoader.get(control);
                return new DatasourceChoicesImpl(control, initiator, dataSourceChoicesLoader);
            } else {
                return new StaticChoicesImpl(control, initiator);
            }
        }
    }

    /**
     * Data-source-backed choices: both tap-triggered dialogs and automatic refreshes load rows
     * through the loader, then either show the dialog or rebuild the value from the checked keys.
     */
    static class DatasourceChoicesImpl extends AbstractChoicesSource {

        /**
         * Holds the running load. It is cleared before each new load and on cancel or destroy, so
         * a result from a superseded load is never delivered.
         */
        private final CompositeDisposable compositeDisposable = new CompositeDisposable();
        private DataSourceChoicesLoader loader;
        private boolean isAutoLoading; // when loading automatically only the inline progress bar is shown instead of the progress dialog
        private DsChooseItemTransformer dsItemTransformer;
        /**
         * Created on the first user-started load and reused afterwards.
         */
        private ProgressDialog progressDialog;

        public DatasourceChoicesImpl(MultipleChoiceList control, SMultiChoiceView initiator, DataSourceChoicesLoader loader) {
            super(control, initiator);
            this.loader = loader;
        }

        /**
         * Hides both loading indicators; it does not cancel the subscription.
         */
        private void cancelDataLoading() {
            showInternalProgress(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Marks as checked the rows whose label is in data, taking only the first row for each
         * label: for data {A} and rows labelled A, A, B, only the first A is checked. Null data
         * leaves the checked keys untouched, and nothing happens while a load is running.
         */
        private void checkByLabels(Set<String> data, Set<DatasourceItem> items) {
            if (loader.isLoading()) {
                return;
            }

            if (data != null) {
                ChooseItemTransformer transformer = this.getItemTransformer();
                Set<DatasourceItem> itemsToCheck = new LinkedHashSet<>();
                Set<String> dataLabels = new HashSet<>();

                for (DatasourceItem item : items) {
                    String label = transformer.getLabel(item);
                    if (data.contains(label) && dataLabels.add(label)) {
                        itemsToCheck.add(item);
                    }
                }

                this.checkItems(itemsToCheck);
            }
        }

        private CustomListDialog createExtendedDialog(Collection<?> items, MultipleChoiceList control) {
            // In the extended dialog the custom title holds a search box and a chip container
            // showing the current picks; the chips are hidden for single selection.
            boolean multiselect = control.getSelectionType() == MultipleChoiceList.SelectionType.MULTIPLE;
            ChooseItemTransformer itemTransformer = this.getItemTransformer();
            FilteredChoiceListAdapter listAdapter = new FilteredChoiceListAdapter(getContext(), multiselect, (Collection<Object>) items, null, itemTransformer);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogTitle = inflater.inflate(R.layout.extended_multichoice_header, null);
            FlowLayout choicesContainer = dialogTitle.findViewById(R.id.choicesContainer);
            TextView searchInput = dialogTitle.findViewById(R.id.searchInput);

            CustomListDialog dialog = new CustomListDialog(getContext());
            dialog.setCustomTitle(dialogTitle);
            if (control.getSelectionType() == MultipleChoiceList.SelectionType.SINGLE) {
                choicesContainer.setVisibility(View.GONE);
            }

            // The listener is notified before the dialog closes and the selection is applied; an
            // exception at any step is logged and the remaining steps are skipped.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, Utils.getLocalString("okButton"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        notifyUserInputListener();
                        dialog.dismiss();
                        onItemsSelected(listAdapter.getCheckedItems());
                    } catch (Exception e) {
                        Timber.e(e, "Error on choice dialog");
                    }
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, Utils.getLocalString("cancelButton"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Keeps the chip row in step with the adapter's checks.
            listAdapter.setChoicesListener(new FilteredChoiceListAdapter.ChoicesListener() {

                @Override
                public void choicesListChanged(FilteredChoiceListAdapter adapter) {
                    // On a list change, every chip is rebuilt from scratch by replaying a checked
                    // event for each checked row.
                    choicesContainer.removeAllViews();

                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        DatasourceItem item = (DatasourceItem) listAdapter.getItem(i);
                        boolean checked = listAdapter.isChecked(item);
                        if (checked) {
                            int position = i;
                            itemCheckedChanged(adapter, position, checked);
                        }
                    }
                }

                @Override
                public void itemCheckedChanged(final FilteredChoiceListAdapter adapter, final int position, boolean isChecked) {
                    // Single selection shows no chips, so check changes are ignored here.
                    if (control.getSelectionType() == MultipleChoiceList.SelectionType.SINGLE) {
                        return;
                    }
                    // Chips are tagged with the row's unfiltered item id so that an uncheck can
                    // find and remove the matching chip.
                    Long itemId = adapter.getNotFilteredItemId(position);
                    if (isChecked) {
                        LinearLayout choiceLayout = (LinearLayout) inflater.inflate(R.layout.choice_selection_item, null);
                        TextView choiceTitle = choiceLayout.findViewById(R.id.choiceTitle);
                        DatasourceItem dataField = (DatasourceItem) adapter.getNotFilteredItem(position);
                        String label = getItemTransformer().getLabel(dataField);
                        // Rows with no value in the bound field show as Unknown.
                        choiceTitle.setText(label == null ? "Unknown" : label);
                        ImageView removeChoiceButton = choiceLayout.findViewById(R.id.removeChoiceButton);
                        removeChoiceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chip's remove button unchecks the row in the adapter instead
                                // of removing the chip view itself.
                                adapter.setNonFilteredItemCheck(position, false);
                            }
                        });
                        choiceLayout.setTag(itemId);

                        choicesContainer.addView(choiceLayout);
                    } else {
                        View viewByTag = choicesContainer.findViewWithTag(itemId);
                        if (viewByTag != null) {
                            choicesContainer.removeView(viewByTag);
                        }
                    }
                }
            });

            // Seeds the adapter with the keys this source currently holds, so a reopened dialog
            // shows the existing selection.
            listAdapter.setCheckedKeys(this.getCheckedHashes());
            dialog.getListView().setAdapter(listAdapter);
            dialog.getListView().setEmptyView(makeEmptyView(getContext()));
            dialog.getListView().setChoiceMode(multiselect ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
            dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            // Clearing only unchecks rows in the adapter; the view's value changes only if OK is
            // pressed afterwards.
            dialog.getClearButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilteredChoiceListAdapter adapter = (FilteredChoiceListAdapter) dialog.getListView().getAdapter();
                    adapter.setCheckedKeys(null);
                }
            });
            dialog.getClearButton().setText(Utils.getLocalString("multichoiceClearSelection", "Clear selection"));
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    final CustomListDialog listDialog = (CustomListDialog) dialog;
                    // The empty view is attached once the dialog is showing, replacing the
                    // unattached one set earlier, because a list shows an empty view only when
                    // that view is in the layout.
                    addEmptyView(listDialog);
                    // Trick to show keyboard when we click search edittext
                    listDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    listDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    listDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    // The search button applies the typed text as a filter, or clears the filter
                    // when the box is empty, and hides the keyboard either way.
                    Button searchButton = listDialog.findViewById(R.id.searchButton);
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String input = searchInput.getText().toString();
                            searchInput.setSelected(false);
                            Utils.hideKeyboard(getContext(), searchInput);
                            if (StringUtils.isEmpty(input)) {
                                FilteredChoiceListAdapter adapter = (FilteredChoiceListAdapter) listDialog.getListView().getAdapter();
                                adapter.clearFilter();
                            } else {
                                FilteredChoiceListAdapter adapter = (FilteredChoiceListAdapter) listDialog.getListView().getAdapter();
                                adapter.filter(input);
                            }
                        }
                    });
                    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The keyboard's search action runs the same search as the button.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                searchButton.performClick();
                                return true;
                            }

                            return false;
                        }
                    });
                    searchInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Emptying the box, for example by deleting all the text, clears the
                            // filter at once.
                            if (s.length() == 0) {
                                searchButton.performClick();
                                searchInput.clearFocus();
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                }
            });

            return dialog;
        }

        private Set<String> getDataSet(SListValue parentValue) {
            // Falls back to the initial data when nothing is selected yet, so a prefilled value
            // can still be matched to rows.
            return parentValue.getData().isEmpty() ? parentValue.getInitialData() : parentValue.getData();
        }

        private Set<String> getSelectedItemsFromDSItems(Set<DatasourceItem> dsItems) {
            // Reads the bound field's raw value from each row, and the cast expects a String.
            // Duplicate values collapse, and the order follows the input set.
            String fieldId = this.getControl().getDbOptions().getFieldId();
            Set<String> labels = new LinkedHashSet<>();
            for (DatasourceItem item : dsItems) {
                String columnValue = (String) item.getRawValues().get(fieldId);
                labels.add(columnValue);
            }
            return labels;
        }

        private boolean isAutoFilling() {
            SListValue value = this.getParentValue();

            // Reads as (initial data present and non-empty) or (current data non-empty); a missing
            // value never counts as auto-filling.
            return value != null
                && (value.getInitialData() != null
                    && !value.getInitialData().isEmpty()
                    || !value.getData().isEmpty()
            );
        }

        private void loadDataFromDataSource() {
            // After onDestroy the initiator is gone and the context is null, so nothing loads.
            if (this.getContext() == null) {
                return;
            }
            Single<List<DatasourceItem>> dsLoader = this.loader.load();
            // A null loader result means the filter is not ready; no indicator is shown and any
            // earlier load keeps running.
            if (dsLoader == null) {
                return;
            }

            // Cancels any earlier load first, so only the newest result reaches onDataLoaded.
            this.compositeDisposable.clear();
            this.onDataLoadingStarted();

            // The query work runs on the io scheduler, and results are handled on the main thread,
            // where views and dialogs are touched.
            Disposable disposable = dsLoader.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                this::onDataLoaded,
                this::onDataLoadingError);

            this.compositeDisposable.add(disposable);
        }

        private void onDataLoaded(List<DatasourceItem> list) {
            SListValue parentValue = this.getParentValue();
            // A destroyed source has no value to fill, so the result is dropped.
            if (parentValue == null) {
                return;
            }

            Set<DatasourceItem> items = new LinkedHashSet<>(list);
            String fieldId = getControl().getDbOptions().getFieldId();
            // Without a usable bound field no row can produce a label. A user-started load still
            // opens an empty dialog; an automatic one just hides the spinner.
            if (StringUtils.isEmpty(fieldId) || "_nodata_".equals(fieldId)) {
                Timber.e("Empty bound fieldId. Can't show any data");
                if (!this.isAutoLoading) {
                    this.checkByLabels(getDataSet(parentValue), items);
                    this.showChoiceDialog(new LinkedHashSet<>(), this.getControl());
                    try {
                        this.progressDialog.dismiss();
                    } catch (Exception e) {
                        Timber.e(e.toString());
                    }
                } else {
                    this.showInternalProgress(false);
                }

                return;
            }

            // Automatic load: the value is rebuilt from the rows whose key is among the checked
            // keys, one row per key. With checked {A} and rows A and B the data becomes {A}; with
            // no match the value ends up empty.
            if (this.isAutoLoading) {
                if (this.isAutoFilling()) {
                    this.checkByLabels(this.getDataSet(parentValue), items);
                }

                Set<DatasourceItem> itemsForValue = new LinkedHashSet<>();
                Set<String> checkedHashes = this.getCheckedHashes();
                ChooseItemTransformer transformer = this.getItemTransformer();
                Set<String> keys = new HashSet<>();

                for (DatasourceItem datasourceItem : items) {
                    String key = transformer.getKey(datasourceItem);

                    // Key matching goes through containsTrimSpaces, and the keys set keeps only
                    // the first row for each key.
                    if (com.solrafen.snappii.utils.StringUtils.containsTrimSpaces(checkedHashes, key) && keys.add(key)) {
                        itemsForValue.add(datasourceItem);
                    }
                }

                parentValue.setDataSourceItems(itemsForValue);
                parentValue.setData(transformer.getLabels(itemsForValue));
                parentValue.setEmpty(itemsForValue.isEmpty());
                // setParentValue clones the value into the view, so checkItems below reads and
                // updates that new clone.
                this.setParentValue(parentValue);
                this.checkItems(itemsForValue);
                this.showInternalProgress(false);
            } else {
                // User-started load: rows matching the current or initial labels are marked, the
                // dialog opens, and then the progress dialog closes; the try also covers a
                // progress dialog that was never created.
                this.checkByLabels(getDataSet(parentValue), items);
                showChoiceDialog(items, getControl());

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Timber.e(e.toString());
                }
            }
        }

        private void onDataLoadingError(Throwable throwable) {
            // Both indicators are always removed; the toast appears only for user-started loads,
            // with fallback text when the error carries no message.
            this.cancelDataLoading();
            if (!this.isAutoLoading) {
                String message = throwable.getMessage();
                if (StringUtils.isEmpty(message)) {
                    message = Utils.getLocalString("noInternetConnection", "No internet connection");
                }
                Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        private void onDataLoadingStarted() {
            // Automatic loads use only the inline spinner and close any open progress dialog; user
            // loads hide the spinner and show a cancelable modal whose cancel disposes the running
            // load.
            if (this.isAutoLoading) {
                this.showInternalProgress(true);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else {
                this.showInternalProgress(false);
                if (progressDialog == null) {
                    try {
                        // If creation throws, the failure is only logged and progressDialog stays
                        // null.
                        progressDialog = ProgressDialog.show(this.getContext(), "", Utils.getLocalString("loadingLabel"), true, true, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                compositeDisposable.clear();
                            }
                        });
                    } catch (Exception e) {
                        Timber.e(e.toString());
                    }
                } else {
                    progressDialog.show();
                }
            }
        }

        private void showChoiceDialog(Set<DatasourceItem> items, MultipleChoiceList control) {
            // STANDARD view mode gets the plain list dialog; any other mode gets the extended
            // dialog with search and chips.
            CustomListDialog dialog = getControl().getViewMode() == MultipleChoiceList.ViewMode.STANDARD
                ? createStandardDialog(items, control)
                : createExtendedDialog(items, control);
            dialog.show();
        }

        public void checkItems(Set<?> items) {
            // Ignored while a load runs. Otherwise the rows are stored on the current value and
            // their keys become the checked set; the items must be DatasourceItem rows.
            if (loader.isLoading()) {
                return;
            }

            SListValue parentValue = this.getParentValue();
            if (parentValue != null) {
                parentValue.setDataSourceItems((Set<DatasourceItem>) items);
            }

            this.setCheckedHashes(this.getItemTransformer().getKeys(items));
        }

        @Override
        protected ChooseItemTransformer getItemTransformer() {
            // Built lazily on first use and bound to the control's field id at that moment.
            if (this.dsItemTransformer == null) {
                String fieldId = this.getControl().getDbOptions().getFieldId();
                this.dsItemTransformer = new DsChooseItemTransformer(fieldId);
            }
            return dsItemTransformer;
        }

        @Override
        public void onDestroy() {
            // Disposing the pending load means no result callback runs after the view is
            // destroyed.
            this.compositeDisposable.clear();
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        }

        @Override
        protected void onItemsSelected(Set<?> items) {
            // The base call records the selected rows' keys as checked; then the rows and their
            // bound-field values replace the value's data, and the empty flag follows the
            // selection size.
            super.onItemsSelected(items);
            SListValue parentValue = this.getParentValue();
            if (parentValue == null) {
                return;
            }

            parentValue.setDataSourceItems((Set<DatasourceItem>) items);
            ChooseItemTransformer adapterHelper = this.getItemTransformer();

            Set<String> labels = adapterHelper.getLabels((Set<DatasourceItem>)items);
            parentValue.setData(getSelectedItemsFromDSItems(parentValue.getDataSourceItems()));
            parentValue.setEmpty(items.isEmpty());
            this.setParentValue(parentValue);
        }

        @Override
        public void refresh() {
            // Loads when chained to a parent with a non-empty value, when the search has variables
            // and the filter is ready, or when an unchained control already has data to resolve; a
            // chained control whose parent is empty is cleared instead. If the parent lookup
            // returns null, the parent counts as non-empty, so a chained control still loads.
            boolean hasVariables = !this.getControl().getDbOptions().getServerSearchOptions().getVariables().isEmpty();
            boolean isFilterReady = this.getControl().getServerFilter().isFilterReady(null);
            boolean isChained = StringUtils.isNotBlank(this.getControl().getDbOptions().getParentMultipleInputId());
            boolean isAutoFilling = this.isAutoFilling();
            boolean isParentValueEmpty = false;

            if (isChained) {
                SValue parentValue = DataSourceChoicesLoader.getParentMultichoiceValue(this.getControl());
                if (parentValue != null) {
                    isParentValueEmpty = parentValue.isEmpty();
                }
            }

            boolean shouldLoadValues = (isChained && !isParentValueEmpty) || (hasVariables && isFilterReady) || (isAutoFilling && !isChained);
            boolean clearParent = isChained && isParentValueEmpty;

            if (shouldLoadValues) {
                this.isAutoLoading = true;
                this.loadDataFromDataSource();
            } else if (clearParent) {
                this.clearParent();
            }
        }

        @Override
        public void showDialog() {
            // Marks the load as user-started, so the loaded rows open the dialog.
            this.isAutoLoading = false;
            this.loadDataFromDataSource();
        }

        /**
         * Uses the raw bound-field value as both key and label, so checked keys and shown labels
         * are the same strings.
         */
        private static final class DsChooseItemTransformer implements ChooseItemTransformer {

            private String fieldId;

            public DsChooseItemTransformer(String fieldId) {
                this.fieldId = fieldId;
            }

            public String getKey(DatasourceItem datasourceItem) {
                return this.getLabel(datasourceItem);
            }

            @Override
            public String getKey(Object object) {
                return this.getKey((DatasourceItem) object);
            }

            @Override
            public Set<String> getKeys(Set<?> items) {
                // Duplicate keys collapse in the resulting set.
                return FluentIterable.from((Set<DatasourceItem>) items).transform(new Function<DatasourceItem, String>() {
                    @Override
                    public String apply(DatasourceItem input) {
                        return getKey(input);
                    }
                }).toSet();
            }

            public String getLabel(DatasourceItem datasourceItem) {
                return (String) datasourceItem.getRawValues().get(this.fieldId);
            }

            @Override
            public String getLabel(Object object) {
                return this.getLabel((DatasourceItem) object);
            }

            @Override
            public Set<String> getLabels(Set<?> items) {
                return FluentIterable.from((Set<DatasourceItem>) items).transform(new Function<DatasourceItem, String>() {
                    @Override
                    public String apply(DatasourceItem input) {
                        return getLabel(input);
                    }
                }).toSet();
            }
        }
    }

    static class StaticChoicesImpl extends AbstractChoicesSource {

        /**
         * Created lazily; static options are plain strings, so this transformer passes them
         * through unchanged.
         */
        private StringItemTransformer stringItemTransformer;

        StaticChoicesImpl(MultipleChoiceList control, SMultiChoiceView initiator) {
            super(control, initiator);
        }

        private void saveNewOption(String text) {
            // Adds to the control's own options set, so the new option also appears in later
            // dialogs for this control.
            this.getControl().getOptions().add(text);
        }

        private void showNewOptionDialog(final AddNewOptionListener listener) {
            EditText input = new EditText(this.getContext());
            input.setSingleLine(true);
            // OK passes the typed text to the listener; the watcher below enables OK only while
            // the text is non-blank.
            final AlertDialog addNewOptionDialog = new AlertDialog.Builder(getContext()).setTitle(Utils.getLocalString("multichoiceEnterNewOption", "Enter new option")).setView(input).setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    String newOption = input.getText().toString();
                    listener.onOptionAdded(newOption);
                }
            }).create();

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (StringUtils.isNotBlank(input.getText())) {
                        addNewOptionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        addNewOptionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            });

            addNewOptionDialog.show();
            // A dialog's buttons exist only after show, so the initial disable has to come after
            // it.
            addNewOptionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }

        public void checkItems(Set<?> items) {
            // For static options the keys are the option strings themselves.
            this.setCheckedHashes((Set<String>)items);
        }

        @Override
        protected ChooseItemTransformer getItemTransformer() {
            if (this.stringItemTransformer == null) {
                this.stringItemTransformer = new StaticChoicesImpl.StringItemTransformer();
            }
            return stringItemTransformer;
        }

        @Override
        protected void onItemsSelected(Set<?> items) {
            super.onItemsSelected(items);
            SListValue parentValue = this.getParentValue();
            if (parentValue != null) {
                // The selected strings become the value's data directly.
                parentValue.setEmpty(items.isEmpty());
                parentValue.setData((Set<String>)items);
                this.setParentValue(parentValue);
            }
        }

        /**
         * Static options depend on no filter or parent, so there is nothing to reload.
         */
        @Override
        public void refresh() {
        }

        @Override
        public void showDialog() {
            // Without a value there is nothing to preselect, and no dialog opens.
            SListValue parentValue = this.getParentValue();
            if (parentValue == null) {
                return;
            }
            final MultipleChoiceList control = this.getControl();
            Set<String> items = control.getOptions();
            Set<String> data = parentValue.getData();
            // Current selections are merged into the control's options set, which is changed in
            // place, so values absent from the options still appear and start checked.
            if (!data.isEmpty()) {
                items.addAll(data);
                this.checkItems(data);
            }

            final CustomListDialog customListDialog = this.createStandardDialog(items, control);

            // The add button appears only when the control allows new options.
            if (control.isAllowAddOptions()
                && control.getChoiceListSource() != MultipleChoiceList.ChoiceListSource.DATA_SOURCE
            ) {
                customListDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                        Utils.getLocalString("multichoiceEnterNewOption"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                int which) {
                                // Snapshot of the boxes ticked at the moment the add button is
                                // pressed.
                                FilteredChoiceListAdapter listAdapter = (FilteredChoiceListAdapter) ((CustomListDialog) dialog).getListView().getAdapter();
                                final Set<String> checkedItems = listAdapter.getCheckedItems();

                                showNewOptionDialog(new AddNewOptionListener() {

                                    @Override
                                    public void onOptionAdded(String item) {
                                        saveNewOption(item);

                                        // Single selection: the new option replaces all checks and
                                        // is applied at once. Multiple selection: it joins the
                                        // checked set, and the dialog is reopened so that the
                                        // merge in showDialog shows it checked.
                                        if (control.getSelectionType() == MultipleChoiceList.SelectionType.SINGLE) {
                                            checkedItems.clear();
                                            checkedItems.add(item);

                                            notifyUserInputListener();
                                            onItemsSelected(checkedItems);
                                        } else if (control.getSelectionType() == MultipleChoiceList.SelectionType.MULTIPLE) {
                                            checkedItems.add(item);
                                            // Writes straight into the view's value object without
                                            // valueChanged, so the displayed text and the
                                            // listeners update only when OK is pressed in the
                                            // reopened dialog.
                                            parentValue.setData(checkedItems);
                                            parentValue.setEmpty(false);
                                            showDialog();
                                        }
                                    }
                                });
                            }
                        });
            }

            customListDialog.show();

        }

        interface AddNewOptionListener {
            void onOptionAdded(String item);
        }

        /**
         * Identity mapping: each option string is its own key and label.
         */
        private static class StringItemTransformer implements ChooseItemTransformer {

            @Override
            public String getKey(Object object) {
                return this.getKey((String) object);
            }

            public String getKey(String label) {
                return label;
            }

            @Override
            public Set<String> getKeys(Set<?> items) {
                return (Set<String>) items;
            }

            @Override
            public String getLabel(Object object) {
                return this.getLabel((String) object);
            }

            public String getLabel(String key) {
                return key;
            }

            @Override
            public Set<String> getLabels(Set<?> keys) {
                return (Set<String>) keys;
            }
        }
    }

    /**
     * Shared base for both sources: it owns the checked-key set, builds the standard dialog and
     * reaches back to the view for context, value and progress. After onDestroy the view link is
     * null, and the view-facing helpers check for that and return null or do nothing.
     */
    abstract static class AbstractChoicesSource {

        private MultipleChoiceList control;
        /**
         * Keys of the checked choices in insertion order; setCheckedHashes refills this same
         * instance instead of replacing it.
         */
        private Set<String> checkedHashes = new LinkedHashSet<>();

        private SMultiChoiceView initiator;

        AbstractChoicesSource(MultipleChoiceList control, SMultiChoiceView initiator) {
            this.control = control;
            this.initiator = initiator;
        }

        void addEmptyView(CustomListDialog dialog) {
            // Puts the empty view into the list's parent so the list can show it when it has no
            // rows.
            View emptyView = makeEmptyView(dialog.getContext());
            ViewGroup lParent = (ViewGroup) dialog.getListView().getParent();
            lParent.addView(emptyView);
            dialog.getListView().setEmptyView(emptyView);
        }

        void clearCheckedHashes() {
            checkedHashes.clear();
        }

        void clearParent() {
            // Empties the view's value through clear; does nothing once detached.
            if (initiator != null) {
                initiator.clear();
            }
        }

        CustomListDialog createStandardDialog(Collection<?> items, MultipleChoiceList control) {
            CustomListDialog dialog = new CustomListDialog(getContext());
            // Multiple selection turns on multi-check in both the adapter and the list.
            boolean multiselect = this.control.getSelectionType() == MultipleChoiceList.SelectionType.MULTIPLE;
            ChooseItemTransformer itemTransformer = getItemTransformer();
            final FilteredChoiceListAdapter listAdapter = new FilteredChoiceListAdapter(getContext(), multiselect, (Collection<Object>) items, null, itemTransformer);
            dialog.setTitle(Utils.getLocalString("choicesButtonTitle"));
            // OK notifies the input listener, closes the dialog, then applies the adapter's
            // checked items through onItemsSelected; an exception at any step is logged and the
            // rest is skipped.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, Utils.getLocalString("okButton"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                notifyUserInputListener();
                                dialog.dismiss();
                                onItemsSelected(listAdapter.getCheckedItems());
                            } catch (Exception e) {
                                Timber.e(e, "Error on choice dialog");
                            }
                        }
                    });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, Utils.getLocalString("cancelButton"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            // The dialog opens with the keys this source currently holds checked.
            listAdapter.setCheckedKeys(this.getCheckedHashes());
            dialog.getListView().setAdapter(listAdapter);
            dialog.getListView().setEmptyView(makeEmptyView(getContext()));
            dialog.getListView().setChoiceMode(multiselect ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
            // Clear unchecks everything in the adapter only; the value is untouched until OK.
            dialog.getClearButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilteredChoiceListAdapter adapter = (FilteredChoiceListAdapter) dialog.getListView().getAdapter();
                    adapter.setCheckedKeys(null);
                }
            });
            dialog.getClearButton().setText(Utils.getLocalString("multichoiceClearSelection", "Clear selection"));
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    CustomListDialog listDialog = (CustomListDialog) dialog;
                    // The empty view is attached only once the dialog is showing and its list sits
                    // in the layout.
                    addEmptyView(listDialog);
                }
            });

            return dialog;
        }

        Set<String> getCheckedHashes() {
            return this.checkedHashes;
        }

        protected Context getContext() {
            // Null after onDestroy.
            return this.initiator == null ? null : this.initiator.getContext();
        }

        protected MultipleChoiceList getControl() {
            return control;
        }

        protected abstract ChooseItemTransformer getItemTransformer();

        SListValue getParentValue() {
            return this.initiator == null ? null : this.initiator.getValue();
        }

        View makeEmptyView(Context context) {
            // Inflates a fresh empty-state view on each call; the text is a fixed literal, not a
            // localized string.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater.inflate(R.layout.multichoice_empty_view, null);
            TextView emptyText = emptyView.findViewById(R.id.multichoice_empty_text_view);
            emptyText.setText("No data");
            return emptyView;
        }

        /**
         * Tells the view's input listener that the user acted; skipped when the view is detached
         * or has no listener.
         */
        void notifyUserInputListener() {
            // actually view dies before we complete action
            if (this.initiator != null && this.initiator.listener != null) {
                this.initiator.listener.onUserInput();
            }
        }

        public void onDestroy() {
            // Detaches from the view and the control; later calls that need them see null or are
            // skipped.
            this.initiator = null;
            this.control = null;
        }

        protected void onItemsSelected(Set<?> items) {
            // Records the chosen items' keys as the checked set; the subclasses call this before
            // updating the value.
            setCheckedHashes(this.getKeysForItems(items));
        }

        public abstract void refresh();

        void setCheckedHashes(Set<String> checkedHashes) {
            // Clears and then refills the same set, so anyone who got it from getCheckedHashes
            // sees the new contents.
            this.clearCheckedHashes();
            this.checkedHashes.addAll(checkedHashes);
        }

        void setParentValue(SListValue value) {
            // Goes through valueChanged, so the view redraws and notifies its listener.
            if (this.initiator != null) {
                this.initiator.valueChanged(value);
            }
        }

        public abstract void showDialog();

        void showInternalProgress(boolean isLoading) {
            if (this.initiator != null) {
                this.initiator.showInternalProgress(isLoading);
            }
        }

        private Set<String> getKeysForItems(Set<?> items) {
            // Keys come out in the items' iteration order, with duplicates collapsed.
            Set<String> dbLabels = new LinkedHashSet<>();
            ChooseItemTransformer itemTransformer = this.getItemTransformer();
            for (Object item : items) {
                dbLabels.add(itemTransformer.getKey(item));
            }
            return dbLabels;
        }

    }
}
