/*
 * Shows a table-input value as a vertical list of rows inside a bordered box, with an Add New
 * header button and an optional Remove All button. createView sets the control id and the required
 * flag before init, because init looks up the config control by that id and then builds the
 * header, the list container and the adapter in that order. setValue is how a whole set of rows
 * reaches the screen. It recalculates formulas over the rows, hands them to the adapter, refreshes
 * the empty placeholder, the required border and the instruction error, and then notifies the
 * SViewListener. Adding and editing push separate forms through the form manager with a bundle
 * carrying this table's id, while row deletion arrives through onItemDelete.
 */
package com.solrafen.snappii.ui.view.MultilineEntry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.MultilineEntryInput;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.drawable.GradientStateListDrawable;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.TableSelectionClick;
import com.solrafen.snappii.ui.view.CustomViewStates;
import com.solrafen.snappii.ui.view.InstructionsPresenter;
import com.solrafen.snappii.ui.view.MultilineEntry.factories.ItemFactory;
import com.solrafen.snappii.ui.view.MultilineEntry.factories.MultilineItemFactory;
import com.solrafen.snappii.ui.view.MultilineEntry.presenters.ItemPresenter;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.SCanBeCleared;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;

import java.util.Collection;
import java.util.List;

public class MultilineEntryView extends FrameLayout implements SView,
        SCanBeChanged, SCanBeCleared, View.OnClickListener,
        ItemPresenter.OnItemListener {

    private String controlId;

    private UserInputListener userInputListener;

    private MultilineEntryInput multilineEntryInput;

    private InstructionsPresenter instructionsPresenter;

    private MultilineEntryAdapter adapter;

    private MultilineEntryFormulasManager formulasManager;

    /**
     * Defaults to a DUMMY listener so notification calls need no null check; callers ask
     * wantReceive() before sending.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;

    /**
     * Null until the first setValue; the required checks treat null the same as an empty value.
     */
    private STableInputValue value;

    private int backgroundColor;

    private int foregroundColor;

    /**
     * Derived in init from foregroundColor through adjustAlpha with 0.3f. It tints the row
     * dividers, the sub-view border and the item text passed to the factory.
     */
    private int dimForegroundColor;

    private boolean required;

    private SubViewImpl subView;

    private FrameLayout container;

    private FrameLayout subViewContainer;

    private View emptyView;

    /**
     * Row list last taken from value in setValue, shared by the formulas manager and the adapter.
     */
    private List tableRows;

    /**
     * Private, so views come from createView, which fills controlId and required before init reads
     * them.
     */
    private MultilineEntryView(Context context) {
        super(context);
    }

    /**
     * Scans every configured control and returns the first whose table-selection wrapper button
     * names this control as its table input; returns null when none does. controlId must be set,
     * since equals is called on it.
     */
    private Control checkTableSelection() {
        for (Control control : (Collection<Control>) SnappiiApplication.getConfig().getControlMap().values()) {
            SnappiiButton tsbtn = TableSelectionControl.getTableSelectionWrapperControl(control);
            if (tsbtn != null && controlId.equals(tsbtn.getTableInputId())) {
                return control;
            }
        }
        return null;
    }

    /**
     * Opens an add-row form for a fresh DatasourceItem bound to the given data source, sharing the
     * parent value of the current table value. getValue() must already be set here. The "table_id"
     * bundle entry lets the form result be routed back to this table.
     */
    private void createFormItem(String sTableInputID, Integer sDataSourceID) {
        final DatasourceItem item = new DatasourceItem();
        item.setDataSourceId(sDataSourceID);
        final SFormValue sFormValue = new SFormValue(sTableInputID);
        sFormValue.setParentValue(getValue().getParentValue());
        sFormValue.setDatasourceItem(item);
        Bundle bundle = new Bundle();
        bundle.putString("table_id", getControlId());
        SnappiiApplication.getFormManager().pushFormForResult(sFormValue,
                NavigationAction.ENTER_TABLE_ADD_FORM, bundle);
    }

    /**
     * Adding is allowed by default; only a table-selection wrapper that disallows new rows
     * switches the button to running that wrapper's selection click instead.
     */
    private void createNewItem(String sTableInputID, Integer sDataSourceID) {

        hideKeyboard();
        boolean isAllowAddEntery = true;

        Control controlWrapper = checkTableSelection();
        if (null != controlWrapper) {
            SnappiiButton uiControlWrapper = TableSelectionControl.getTableSelectionWrapperControl(controlWrapper);
            isAllowAddEntery = uiControlWrapper.isAllowCreateNewRows();
        }

        if (isAllowAddEntery) {
            createFormItem(sTableInputID, sDataSourceID);
        } else {
            // controlWrapper is non-null in this branch, because the flag can only become false
            // after a wrapper was found.
            SFormValue formValue = SnappiiApplication.getFormManager().getCurrentValue();
            new TableSelectionClick(controlWrapper, formValue).execute();
        }

    }

    public static MultilineEntryView createView(Context context,
                                                MultilineEntryInput input) {
        MultilineEntryView view = new MultilineEntryView(context);
        view.setControlId(input.getControlId());
        view.setRequired(input.isRequired());
        view.init();
        return view;
    }

    /**
     * Inflated without attaching; subViewContainerInit adds it. Its text is the configured
     * placeholder message, and its typeface comes from getTypeFaceOneOf with the theme's global
     * font and "Verdana".
     */
    private View getEmptyView(LayoutInflater inflater) {
        TextView view = (TextView) inflater.inflate(R.layout.item_empty_view,
                this, false);
        view.setText(multilineEntryInput.getPlaceholderMessage());
        view.setTypeface(StylingUtils.getTypeFaceOneOf(SnappiiApplication.getAppTheme()
                .getGlobalFont(), "Verdana"));
        view.setTextColor(foregroundColor);
        return view;
    }

    /**
     * Row backgrounds use colour 0 normally and the theme's button press colour when pressed,
     * focused or activated.
     */
    private ItemFactory getItemsFactory(List controls) {

        AppTheme theme = SnappiiApplication.getAppTheme();

        StateListDrawable bg = getStateListDrawable(0, theme.getButtonTheme().getPressColor());
        Typeface typeface = StylingUtils.getTypeFaceOneOf(theme.getGlobalFont(), "Verdana");

        return new MultilineItemFactory(controls, foregroundColor, typeface, bg, dimForegroundColor);
    }

    /**
     * StateListDrawable uses the first entry that matches, so the WILD_CARD entry must be added
     * last; added first, it would match every state and the pressed colour would never show.
     */
    public static StateListDrawable getStateListDrawable(int normalColor, int pressedColor) {

        StateListDrawable listDrawable = new StateListDrawable();

        listDrawable.addState(new int[]{
                android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        listDrawable.addState(new int[]{
                android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        listDrawable.addState(new int[]{
                android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        listDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(normalColor));

        return listDrawable;
    }

    /**
     * The divider is tinted by multiplying with dimForegroundColor, and only when the drawable
     * resolves to non-null.
     */
    private SubViewImpl getSubView(LayoutInflater inflater) {
        VerticalListSubView subView = (VerticalListSubView) inflater
                .inflate(R.layout.sub_view_vertical_list, this, false);

        Drawable divider = getResources().getDrawable(
                R.drawable.divider_horizontal_1);
        if (divider != null) {
            divider.setColorFilter(dimForegroundColor,
                    PorterDuff.Mode.MULTIPLY);
            subView.setDividerDrawable(divider);
        }
        return subView;
    }

    /**
     * The add button is always wired to this view's onClick. The remove button is wired and made
     * visible only when the config enables it; otherwise it keeps whatever visibility the layout
     * gives it.
     */
    private void headerInit() {

        int sidePadding = (int) getResources().getDimension(R.dimen.standard_padding_size);

        SystemButton addButton = (SystemButton) container.findViewById(R.id.btn_add);
        addButton.setPadding(sidePadding, 0, sidePadding, 0);
        addButton.setText(Utils.getLocalString("multientryAddNewButton", "Add New"));
        addButton.setOnClickListener(this);

        if (multilineEntryInput.isShowRemoveAllButton()) {
            SystemButton removeButton = (SystemButton) container.findViewById(R.id.btn_remove_all);
            removeButton.setPadding(sidePadding, 0, sidePadding, 0);
            removeButton.setText(Utils.getLocalString("removeAllButton", "Remove All"));
            removeButton.setOnClickListener(this);
            removeButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Order matters. The config control and the colours must be read before the header and the
     * sub-view are built from them. subViewContainerInit must run before initSubViewAdapter, which
     * sets the adapter on the subView created there.
     */
    private void init() {

        multilineEntryInput = (MultilineEntryInput) SnappiiApplication.getConfig().getControlById(getControlId());

        foregroundColor = SnappiiApplication.getAppTheme().getForegroundColor();
        dimForegroundColor = ViewUtils.adjustAlpha(foregroundColor, -1, 0.3f);

        backgroundColor = SnappiiApplication.getAppTheme().getListBackgroundColor();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // With attachToRoot true, inflate returns this view itself, so container is this
        // FrameLayout holding the inflated children.
        container = (FrameLayout) inflater.inflate(R.layout.multiline_entry_view, this, true);

        headerInit();

        subViewContainerInit(inflater);
        initSubViewAdapter();
    }


    /**
     * Both the formulas manager and the item factory are built from the same configured column
     * controls. Registering this view as the adapter's item listener routes row edit and delete to
     * onItemEdit and onItemDelete.
     */
    private void initSubViewAdapter() {

        formulasManager = new MultilineEntryFormulasManager(null, multilineEntryInput.getControls());

        ItemFactory factory = getItemsFactory(multilineEntryInput.getControls());

        adapter = new MultilineEntryAdapter(makeActionView(), factory);
        adapter.setOnItemListener(this);

        subView.setAdapter(adapter);
    }

    /**
     * Builds the per-row action strip with upper-cased localized Cancel and Remove labels, fixed
     * ARGB colours for the divider and action background, and the list background colour behind
     * the dismiss view.
     */
    private ActionView makeActionView() {

        ColorStateList text = makeColorStateList();

        ActionView view = new ActionView(getContext());

        view.setTextCancel(Utils.getLocalString("cancelButton", "Cancel").toUpperCase(), text);
        view.setTextRemove(Utils.getLocalString("removeItemButton", "Remove item").toUpperCase(), text);

        view.setActionDividerColor(0xFFB6B6B6);
        view.setActionViewBackgroundColor(0xFFF44336);
        view.setDismissViewBackgroundColor(backgroundColor);

        return view;
    }

    /**
     * ColorStateList also takes the first matching entry, so WILD_CARD is last; pressed and
     * selected text share one colour.
     */
    private ColorStateList makeColorStateList() {

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                StateSet.WILD_CARD,
        };

        int[] colors = new int[]{
                0xFFFFBDBD,
                0xFFFFBDBD,
                0xFFFFFFFF,
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Border stroke in the given colour with a corner radius equal to the stroke width, a disabled
     * border colour from resources and a fixed required border colour, over the list background
     * colour.
     */
    private Drawable makeSubViewBackground(int color) {

        int strokeSize = getResources().getDimensionPixelOffset(R.dimen.stroke_size);
        int disabledColor = getResources().getColor(R.color.disabled_input_background_color);

        return new GradientStateListDrawable(new int[]{backgroundColor, backgroundColor}, strokeSize, color)
                .setCornerRadius(strokeSize)
                .setBorderDisableColor(disabledColor)
                .setBorderRequiredColor(0xFFFF0000);
    }

    /**
     * Required state needs all three conditions. A disabled view never shows it, and a null value
     * counts as empty.
     */
    private boolean needRequiredState() {
        // Because required is checked first, a call made while the view is still being constructed
        // (required is still false) returns before touching the value.
        return required && isEnabled() && (getValue() == null || getValue().isEmpty());
    }

    private void refreshInstructions() {
        if (instructionsPresenter == null) {
            return;
        }

        // Unlike needRequiredState, this uses the config's required flag and ignores whether the
        // view is enabled.
        if (multilineEntryInput.isRequired() && (getValue() == null || getValue().isEmpty())) {
            instructionsPresenter.showError();
        } else {
            instructionsPresenter.hideError();
        }
    }

    /**
     * A missing adapter is treated as empty, so the placeholder shows.
     */
    private void refreshView() {
        updateState();
        updateEmptyView(adapter == null || adapter.isEmpty());
        refreshInstructions();
    }

    /**
     * Recurses so that nested rows and buttons follow the enabled flag at every depth, not only
     * direct children.
     */
    private void setChildrenEnabled(ViewGroup container, boolean enabled) {

        for (int i = 0; i < container.getChildCount(); i++) {

            View child = container.getChildAt(i);
            child.setEnabled(enabled);

            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }

    private void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * The list starts hidden and the placeholder visible; refreshView swaps them once rows arrive.
     */
    private void subViewContainerInit(LayoutInflater inflater) {

        subViewContainer = (FrameLayout) container.findViewById(R.id.sub_view_container);

        Drawable subViewBg = makeSubViewBackground(dimForegroundColor);
        subViewContainer.setBackgroundDrawable(subViewBg);

        subView = getSubView(inflater);
        subView.setVisibility(GONE);
        subViewContainer.addView(subView.getView());

        emptyView = getEmptyView(inflater);
        emptyView.setVisibility(VISIBLE);
        subViewContainer.addView(emptyView);
    }

    /**
     * Without a placeholder view, the list is always shown, whatever isEmpty says.
     */
    private void updateEmptyView(boolean isEmpty) {

        if (emptyView == null) {
            subView.setVisibility(VISIBLE);
            return;
        }
        subView.setVisibility(isEmpty ? GONE : VISIBLE);
        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
    }

    @Override
    public void clear() {
        // A new empty value keeps the old parent value, so a later add form still gets it. Going
        // through setValue clears the adapter and notifies listeners.
        STableInputValue value = new STableInputValue(controlId);
        value.setEmpty(true);
        if (getValue() != null) {
            value.setParentValue(getValue().getParentValue());
        }
        setValue(value);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public STableInputValue getValue() {
        return value;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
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
    public void onClick(final View v) {
        // Only the two header buttons are registered with this listener; other ids fall through
        // the switch doing nothing.
        switch (v.getId()) {

            case R.id.btn_add:
                final int dsid = multilineEntryInput.getDataSourceId();
                createNewItem(controlId, dsid);
                break;

            case R.id.btn_remove_all:
                clear();
                break;
        }
    }

    /**
     * Reserves one extra slot so mergeDrawableStates has room for the single REQUIRED state when
     * it applies.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] states = super.onCreateDrawableState(extraSpace + 1);

        if (needRequiredState()) {
            mergeDrawableStates(states, CustomViewStates.REQUIRED_STATE_SET);
        }

        return states;
    }

    /**
     * Removes the row by adapter position, then refreshes the placeholder, border and instructions
     * before notifying. The listener receives the value field as it stands after the adapter
     * change.
     */
    @Override
    public void onItemDelete(SFormValue sFormValue, int position) {

        adapter.removeItem(position);

        refreshView();

        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }

        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    /**
     * Reads the row at the adapter position from the current value and pushes a clone with the
     * same control id and parent value. The bundle carries the position so the edit result can be
     * matched to that row.
     */
    @Override
    public void onItemEdit(SFormValue sFormValue, int position) {

        SFormValue formValue = ((STableInputValue.TableRow) getValue().getTableRow()
                .get(position)).getRow();

        if (formValue != null) {

            SFormValue formValueCopy = formValue.clone(formValue.getControlId());
            formValueCopy.setParentValue(formValue.getParentValue());

            Bundle bundle = new Bundle();
            bundle.putString("table_id", getControlId());
            bundle.putInt("position", position);
            bundle.putString("parentControlId", getControlId());
            SnappiiApplication.getFormManager().pushFormForResult(formValueCopy,
                    NavigationAction.ENTER_TABLE_EDIT_FORM, bundle);
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * Disabling also disables every descendant and fades the whole view to a fixed alpha; enabling
     * restores full opacity.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
        setAlpha(enabled ? 1f : 0.27450982f);
    }

    /**
     * Inserts the instructions view at index 1 of the inner LinearLayout, after its first child,
     * and starts with the error hidden. The local container shadows the field of the same name.
     */
    public void setInstructionsPresenter(
            InstructionsPresenter instructionsPresenter) {
        this.instructionsPresenter = instructionsPresenter;
        View view = instructionsPresenter.getView();

        LinearLayout container = (LinearLayout) this.container.findViewById(R.id.container);
        container.addView(view, 1);

        instructionsPresenter.hideError();
    }

    @Override
    public void setSViewListener(SViewListener valueChangeListener) {
        this.sViewListener = valueChangeListener;
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    /**
     * value must be non-null. Formulas are recalculated before the adapter receives the rows, so
     * rows are shown with computed values. Listeners are told last, after the view is refreshed.
     */
    public void setValue(STableInputValue value) {
        this.value = value;

        tableRows = value.getTableRow();
        formulasManager.recalculateAll(tableRows);

        adapter.setParentValue(value.getParentValue());
        adapter.setItems(tableRows);

        refreshView();

        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }
    }

    @Override
    public void setValue(SValue value) {
        setValue((STableInputValue) value);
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
     * Re-evaluates the sub-view container's drawable state so its state-dependent border is
     * redrawn.
     */
    protected void updateState() {
        subViewContainer.refreshDrawableState();
    }
}
