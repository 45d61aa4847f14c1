/*
 * A vertical table of input rows: a header view followed by one child view per adapter row,
 * measured and laid out as a plain top-to-bottom stack. The STableInputValue held here supplies
 * the row data: setValue passes its rows to the adapter, and the adapter's data-set notifications
 * make AdapterDataSetObserver tear down and rebuild all children. Enabled state, listeners and
 * destruction are forwarded to the adapter, the header and the children. The nested RefreshTask
 * builds a fresh table value by querying the data source synchronously for rows matching a server
 * filter.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.adapters.STableInputItemsAdapter;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.utils.view.TableUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.List;

import timber.log.Timber;

/**
 * List of rows with controls
 */
public class STableInputView extends ViewGroup implements SView, SClickable, SCanBeCleared, SCanBeChanged,
        ViewLifecycleListener, View.OnClickListener {

    private String controlId;
    private UserInputListener listener;
    private SViewListener sViewListener = SViewListener.DUMMY;
    private TableHeaderLayout header;
    private STableInputItemsAdapter adapter;
    private TableInput tableInput;
    /**
     * Latches header clicks so the button listener fires only on the first click. setValue resets
     * the latch, so one click is reported per value applied. sButtonClickListener must be set
     * before the header is first clicked.
     */
    boolean clicked = false;
    private SButtonListener sButtonClickListener;

    /**
     * One observer instance follows whichever adapter is current; setAdapter unregisters it from
     * the old adapter before registering it with the new one.
     */
    private final AdapterDataSetObserver dataSetObserver = new AdapterDataSetObserver();
    private STableInputValue value;

    /**
     * The context must be an Activity, because it is cast to one for its layout inflater. The
     * header is inflated without attaching so that populateFromAdapter can insert it at index 0.
     * The initial value is an empty table value for this control id.
     */
    public STableInputView(final Context context, final TableInput config) {
        super(context);
        controlId = config.getControlId();
        tableInput = config;
        value = new STableInputValue(controlId);
        final Activity activity = (Activity) context;
        header = (TableHeaderLayout) activity.getLayoutInflater().inflate(R.layout.table_input_list_header, this, false);
        header.setOnClickListener(this);
        STableInputItemsAdapter tableInputItemsAdapter = new STableInputItemsAdapter(getContext(), this, config);
        setAdapter(tableInputItemsAdapter);
    }

    public static STableInputView createView(final Context context, final TableInput config) {
        return new STableInputView(context, config);
    }

    /**
     * Callers must remove the existing children first, as setAdapter and the observer do;
     * otherwise the header would be added twice. addViewInLayout skips a layout request per child,
     * so each caller requests layout once afterwards. With an empty adapter only the header is
     * present.
     */
    private void populateFromAdapter() {
        addViewInLayout(header, 0, header.getLayoutParams(), true);
        if (adapter.isEmpty()) {
            Timber.e("Adapter is empty");
            return;
        }
        // Row i goes at child index i + 1 because index 0 holds the header. A new view is built
        // for each row, since no convertView is passed.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, this);
            addViewInLayout(v, i + 1, v.getLayoutParams(), true);
        }

    }

    /**
     * Marks the current value object empty and reapplies it, so setValue clears its rows,
     * refreshes the required marker and notifies the listener.
     */
    @Override
    public void clear() {
        STableInputValue value = getValue();
        value.setEmpty(true);
        setValue(value);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public UserInputListener getUserInputListener() {
        return listener;
    }

    @Override
    public STableInputValue getValue() {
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

    @Override
    public void onClick(View v) {
        if (!clicked) {
            sButtonClickListener.onSButtonClick(this);
        }
        clicked = true;
    }

    /**
     * Listeners are nulled here. setValue checks sViewListener for null, so it can still run after
     * this.
     */
    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.onDestroy();
            adapter = null;
        }
        header.setOnClickListener(null);
        sViewListener = null;
        listener = null;
    }

    /**
     * Children are stacked without gaps from the top padding, each at its measured size. Example:
     * top padding 8, a header 40 high and two rows 60 high give tops of 8, 48 and 108.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        int top = getPaddingTop();
        int left = getPaddingStart();
        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            int right = child.getMeasuredWidth() + left;
            int bottom = top + child.getMeasuredHeight();
            child.layout(left, top, right, bottom);
            top = bottom;
        }
    }

    /**
     * Width is taken from the spec as given; height is the sum of the child heights with no
     * padding added. For a 40 header and two 60 rows, the measured height is 160.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            height += child.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public void setControlId(final String key) {
        controlId = key;
    }

    /**
     * Passing null leaves the view with no children at all, not even the header, and only logs.
     */
    public void setAdapter(STableInputItemsAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        removeAllViewsInLayout();
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
            populateFromAdapter();
        } else {
            Timber.e("No adapter attached.");
        }
        requestLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returning early when the state is unchanged avoids pushing it again. Otherwise the state
        // goes to the adapter, the value, the header and every child.
        if (isEnabled() == enabled) {
            return;
        }
        super.setEnabled(enabled);

        if (adapter != null) {
            adapter.setViewsAreEnabled(enabled);
        }
        if (value != null) {
            value.setEnabled(enabled);
        }
        header.setEnabled(enabled);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void setSButtonClickListener(SButtonListener listener) {
        this.sButtonClickListener = listener;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        // The listener is also handed to the adapter so the row controls receive it.
        this.sViewListener = sViewListener;
        if (this.adapter != null) {
            this.adapter.setSViewListener(sViewListener);
        }
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        this.listener = listener;
    }

    public void setValue(STableInputValue value) {
        this.value = value;
        // An empty value has its rows cleared before they reach the adapter. The header shows as
        // required only while a required table holds an empty value.
        if (value.isEmpty()) {
            value.clear();
        }
        header.setRequired(tableInput.isRequired() && value.isEmpty());

        final List<SFormValue> rows = value.getRows();
        // Every row is given the table value's own parent value, so all rows share the same
        // parent.
        for (SFormValue row : rows) {
            row.setParentValue(value.getParentValue());
        }

        if (adapter != null) {
            adapter.setValues(rows);
        }
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }
        clicked = false;
    }

    @Override
    public void setValue(SValue value) {
        setValue((STableInputValue) value);
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

    /**
     * Builds a table value apart from any view, for one control id. refresh and loadData query the
     * data source synchronously, so they block the calling thread.
     */
    public static class RefreshTask {

        private final String controlId;
        private SValue initialValue;
        private boolean allowCache = true;

        public RefreshTask(SValue initialValue) {
            this.controlId = initialValue.getControlId();
            this.initialValue = initialValue;
        }

        /**
         * Mutates and returns the initial value itself, marking it empty with empty text.
         */
        private SValue getEmptyValue() {
            initialValue.setEmpty(true);
            initialValue.setTextValue("");
            return initialValue;
        }

        /**
         * Deleted items are skipped. Each remaining item becomes one row that holds a value for
         * every sub-control the factory returns non-null for, tagged with that control's id. Rows
         * are then recalculated across the whole table. Any exception returns the emptied initial
         * value instead.
         */
        SValue loadData(SelectDataQuery query, TableInput tableInput) {
            try {
                DataSourceManager dataSourceManager = DataSourceManager.getInstance();

                DataSourceSelectResult result = dataSourceManager.selectSync(query);

                List<Control> controls = tableInput.getControls();

                STableInputValue formValue = new STableInputValue(tableInput.getControlId());
                for (DatasourceItem item : result.getItems()) {
                    if (item.isSnappiiIsDeleted()) {
                        continue;
                    }
                    SFormValue tableRowValue = new SFormValue(tableInput.getControlId());
                    for (Control subC : controls) {
                        SValue sValue = SValueFactory.createControlValue(subC, item, true);
                        if (sValue != null) {
                            sValue.setControlId(subC.getControlId());
                            tableRowValue.addControlValue(sValue);
                        }
                    }
                    tableRowValue.setDatasourceItem(item);
                    formValue.add(tableRowValue);
                }
                TableUtils.fullRecalculateTableRows(formValue, tableInput);
                Timber.d("");
                return formValue;
            } catch (Exception ex) {
                Timber.d("");
                return getEmptyValue();
            }
        }

        /**
         * Returns an empty value when there is no config or when the server filter reports it is
         * not ready for filterStr. Otherwise it loads the table's select query built from
         * filterStr and defaultItem.
         */
        public SValue refresh(String filterStr, DatasourceItem defaultItem) {
            final Config config = SnappiiApplication.getConfig();
            if (config == null) {
                Timber.e("Config is null");
                return getEmptyValue();
            }
            TableInput tableInput = (TableInput) config.getControlById(controlId);
            if (tableInput.getServerFilter().isFilterReady(filterStr)) {
                SelectDataQuery q = tableInput.getSelectQuery(filterStr, defaultItem);
                return loadData(q, tableInput);
            }
            Timber.d("search filter is not ready");
            return getEmptyValue();
        }
    }

    /**
     * Change and invalidation are handled the same way: every child, header included, is rebuilt
     * from the adapter, then one layout is requested.
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            populateFromAdapter();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            removeAllViewsInLayout();
            populateFromAdapter();
            requestLayout();
        }
    }
}
