/*
 * Shows a chart for one configured chart control. createView sets the control id and data item,
 * then init looks up the control, inflates the layout, reveals toolbar buttons, picks a pie, bar
 * or line sub-view and places it with an optional legend. refresh runs one packed query per axis
 * data item on the IO scheduler and turns each successful result into a ChartDataSet. On the main
 * thread, non-empty lists go to the sub-view, and startUpdate and finishUpdate switch between the
 * progress, chart and empty views and report the value to the listener. Auto refresh reposts a
 * runnable on a main-looper handler every interval minutes while attached, and sharing or lazy
 * value retrieval saves the chart view as a JPEG named after the control id.
 */
package com.solrafen.snappii.ui.view.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.ChartAxisDataItem;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.PackedDataQuery;
import com.solrafen.snappii.interfaces.LazyView;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.CustomMenuItem;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.SnappiiResources;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.WantToAppMenu;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.ChartUtils;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SChartValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SChartsView extends FrameLayout implements LazyView, SView,
        Refreshable, WantToAppMenu, OnChartListener, DataSourceInvalidateListener, ViewLifecycleListener {

    /**
     * Visible only between startUpdate and finishUpdate; DataUpdaterRunnable reads its visibility
     * to skip a refresh while a load is still running.
     */
    private ProgressBar progressBar;
    private LinearLayout container;
    /**
     * Shown instead of the chart container when a refresh yields no data sets, fails, or finds the
     * filter not ready.
     */
    private TextView emptyView;
    /**
     * Created only when the legend position is not NONE and stays null otherwise, which is why
     * onStartLegendDraw checks the position before using it.
     */
    private SChartLegendView legendView;

    /**
     * Pie, bar or line implementation chosen in subViewInit from the chart type; it receives the
     * data sets and supplies the view that initLegend embeds.
     */
    private IChartSubView subView;
    private String controlId;
    private DatasourceItem datasourceItem;
    private ChartControl chartControl;
    /**
     * Created lazily by getValue; setValue replaces it with a clone, and finishUpdate and
     * getLazyValue update its empty flag and path.
     */
    private SChartValue value;
    /**
     * Starts as the no-op DUMMY listener; onDestroyView sets it to null, which finishUpdate
     * tolerates.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    /**
     * Bound to the main looper so the periodic refresh runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while a periodic refresh chain is scheduled; startDataAutoUpdate uses it to avoid
     * posting a second chain.
     */
    private Runnable dataUpdaterRunnable = null;
    /**
     * Minutes between auto refreshes; replaced by the control's interval in toolbarInit when the
     * refresh mode is AUTO.
     */
    private int autoRefreshInterval = 1;
    /**
     * Changed only through setAutoRefreshEnabled so the toggle label and the schedule stay in step
     * with it.
     */
    private boolean autoRefreshEnabled = false;
    private SystemButton toolbarRefreshSwitch;
    /**
     * Holds the subscription of the current refresh; it is cleared before each new query and on
     * destroy so a stale result is dropped.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Runs on the main looper, refreshes unless the progress bar is still showing, then
     * reschedules itself; with the default interval of 1 the next run comes 1 * 60 * 1000 = 60000
     * ms later.
     */
    private class DataUpdaterRunnable implements Runnable {
        @Override
        public void run() {
            if (progressBar.getVisibility() != View.VISIBLE) { // skipped while loading
                refresh();
            }
            // Rescheduling happens even when the refresh was skipped, so the chain keeps going
            // until stopDataAutoUpdate removes it.
            handler.postDelayed(this, autoRefreshInterval * 60 * 1000);
        }
    }

    /**
     * Builds no children; createView is the path that sets the control id and then runs init.
     */
    public SChartsView(Context context) {
        super(context);
    }

    /**
     * Inflates the chart layout, applies theme colors and font to the title and empty text, and
     * keeps the container, empty text and progress bar for the later init steps.
     */
    private void containerInit() {
        AppTheme theme = SnappiiApplication.getAppTheme();
        setBackgroundColor(theme.getBackgroundColor());

        Typeface typeface = StylingUtils.getTypeFaceOneOf(theme.getGlobalFont(), "Verdana");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and added to this view only at the end, after all children
        // are configured.
        FrameLayout chartLayout = (FrameLayout) inflater.inflate(R.layout.chart_layout, this, false);

        container = chartLayout.findViewById(R.id.chart_container);
        View chartView = container.findViewById(R.id.chart_view);
        ((ViewGroup) chartView).setBackgroundColor(theme.getBackgroundColor());

        // The title view is shown only when the trimmed title is non-empty, but the untrimmed
        // title is what gets displayed.
        String chartTitle = chartControl.getChartTitle().trim();
        if (!chartTitle.isEmpty()) {
            TextView titleTxtView = chartLayout.findViewById(R.id.chart_title);
            titleTxtView.setVisibility(View.VISIBLE);
            titleTxtView.setText(chartControl.getChartTitle());
            titleTxtView.setTypeface(typeface);
            titleTxtView.setTextColor(theme.getForegroundColor());
        }

        emptyView = chartLayout.findViewById(R.id.chart_empty_text);
        emptyView.setText(chartControl.getEmptyDataMessage());
        emptyView.setTypeface(typeface);
        emptyView.setTextColor(theme.getForegroundColor());
        emptyView.setBackgroundColor(theme.getBackgroundColor());

        progressBar = chartLayout.findViewById(R.id.chart_progress_bar);
        addView(chartLayout);
    }

    /**
     * The control id must be set before init, because init looks up the ChartControl by that id.
     */
    public static SChartsView createView(Context context, ChartControl chartControl, DatasourceItem item) {
        SChartsView chartsView = new SChartsView(context);
        chartsView.setControlId(chartControl.getControlId());
        chartsView.setDatasourceItem(item);
        chartsView.init();
        return chartsView;
    }

    /**
     * Ends a load: hides the progress bar, shows either the chart container or the empty text,
     * sets the value's empty flag to match, and notifies the listener if it still wants values.
     */
    private void finishUpdate(boolean isEmpty) {
        progressBar.setVisibility(GONE);
        container.setVisibility(isEmpty ? GONE : VISIBLE);
        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);

        this.value.setEmpty(isEmpty);

        // The listener is null after onDestroyView, so results that arrive later are not reported.
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    /**
     * Builds one data set per axis data item, in the map's order. An overall failure gives an
     * empty immutable list. A failed item result, or one whose rows are all deleted or have empty
     * X, adds nothing. For example, three axis items where one query fails and one has only
     * deleted rows give a list of one data set.
     */
    private static List<ChartDataSet> getDataSet(Map<String, ChartAxisDataItem> map, DataSourcePackedRequestResult result) {
        List<ChartDataSet> onResult = Collections.emptyList();

        if (result.isSuccess()) {
            onResult = new ArrayList<>();
            for (Map.Entry<String, ChartAxisDataItem> entry : map.entrySet()) {
                ChartAxisDataItem axisDataItem = entry.getValue();
                // The keys are the request keys that PackedDataQuery.addQuery returned in refresh,
                // so each one finds its own query's result.
                DataSourceSelectResult selectResult = (DataSourceSelectResult) result.getResultFor(entry.getKey());
                if (selectResult.isSuccess()) {
                    ChartDataSet dataSet = new ChartDataSet();
                    List<ChartDataSet.ChartDataValue> dataSetValues = new ArrayList<>();

                    for (DatasourceItem datasourceItem : selectResult.getItems()) {
                        // Rows flagged as deleted are skipped.
                        if (!datasourceItem.isSnappiiIsDeleted()) {
                            SValue x = datasourceItem.getValues().get(axisDataItem.getFieldIdX());
                            SValue y;
                            // Without aggregate functions Y comes from the configured Y field;
                            // otherwise Y is read from the field named by the first aggregate
                            // function in iteration order, and any others are ignored.
                            if (axisDataItem.getAggregates() == null || axisDataItem.getAggregates().getAggregateFunctions() == null) {
                                y = datasourceItem.getValues().get(axisDataItem.getFieldIdY());
                            } else {
                                Iterator<? extends Map.Entry<?, ?>> functionIterator = axisDataItem.getAggregates().getAggregateFunctions().entrySet().iterator();
                                Map.Entry<?, ?> functionEntry = functionIterator.next();
                                y = datasourceItem.getValues().get(((AggregateFunction) functionEntry.getValue()).getFieldName());
                            }

                            // A point is kept only when X is non-empty; Y is not checked.
                            if (!x.isEmpty()) {
                                dataSetValues.add(new ChartDataSet.ChartDataValue(x, y));
                            }
                        }
                    }
                    // Empty series are dropped, so an empty list means there is nothing to draw
                    // and refresh shows the empty text.
                    if (!dataSetValues.isEmpty()) {
                        dataSet.setValue(dataSetValues);
                        dataSet.setColor(axisDataItem.getLineColor());
                        dataSet.setLabel(axisDataItem.getDataTitle());
                        dataSet.setLineType(axisDataItem.getLineType());
                        dataSet.setMarkerType(axisDataItem.getMarkerType());
                        onResult.add(dataSet);
                    }
                }
            }
        }
        return onResult;
    }

    /**
     * Resolves the ChartControl from the global config, then builds views in a fixed order.
     * containerInit creates the container that toolbarInit and initLegend search. subViewInit must
     * precede initLegend, which embeds the sub-view's chart view. The sub-view is configured last
     * with listener, chart, axes and rates replacer.
     */
    private void init() {
        Config config = SnappiiApplication.getConfig();
        chartControl = (ChartControl) config.getControlById(getControlId());

        containerInit();
        toolbarInit(config);
        subViewInit();
        initLegend();

        subView.setOnChartListener(this);
        subView.createChart(chartControl);
        subView.setChartAxis(chartControl.getChartAxisX(), chartControl.getChartAxisY());
        subView.setChartReplacer(new ChartReplacer(chartControl.getRatesExpression()));
    }

    /**
     * Places the chart view inside chart_container_view, alone when the legend position is NONE,
     * otherwise beside a legend that stays hidden until onStartLegendDraw gets items.
     */
    private void initLegend() {
        LinearLayout chartContainer = container.findViewById(R.id.chart_container_view);

        AppTheme theme = SnappiiApplication.getAppTheme();
        chartContainer.setBackgroundColor(theme.getBackgroundColor());

        if (ChartUtils.ChartLegendPosition.NONE.equals(chartControl.getLegendPosition())) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            chartContainer.addView(subView.getChartView(), layoutParams);
        } else {
            // A 4 dp gap separates the legend from the chart.
            final int marginPx = Utils.getPixelsFromDp(getContext(), 4);

            legendView = new SChartLegendView(getContext());
            legendView.setCustomBackground(chartControl.getLegendBgColor());

            legendView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams;
            // Zero width with weight 1 lets the chart take all horizontal space the legend leaves.
            LinearLayout.LayoutParams layoutParamsChartView = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            switch (chartControl.getLegendPosition()) {
                // LEFT adds the legend before the chart and returns early, because the shared
                // addView after the switch would otherwise add the legend a second time.
                case LEFT:
                    chartContainer.setOrientation(LinearLayout.HORIZONTAL);
                    layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, marginPx, 0);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    legendView.setHasCenter(false);
                    chartContainer.addView(legendView, layoutParams);
                    chartContainer.addView(subView.getChartView(), layoutParamsChartView);
                    return;
                // RIGHT adds the chart first; the legend is appended after the switch, so it ends
                // up on the right.
                case RIGHT:
                    chartContainer.setOrientation(LinearLayout.HORIZONTAL);
                    layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(marginPx, 0, 0, 0);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    legendView.setHasCenter(false);
                    chartContainer.addView(subView.getChartView(), layoutParamsChartView);
                    break;
                // Any other position keeps the layout's orientation, adds the chart first and
                // appends the legend after it, with the weight moved to the chart's height.
                default:
                    layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, marginPx, 0, 0);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

                    layoutParamsChartView = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
                    // The same limit is used for rows and columns: 3 on tablets, 2 otherwise.
                    int maxRows = Utils.isTablet() ? 3 : 2;
                    legendView.setMaxColumnCount(maxRows);
                    legendView.setMaxRowCount(maxRows);
                    legendView.setHasCenter(true);
                    chartContainer.addView(subView.getChartView(), layoutParamsChartView);
                    break;
            }
            chartContainer.addView(legendView, layoutParams);
        }
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls neither restart nor double the
     * schedule. Otherwise it relabels the toggle with the action it now offers and starts or stops
     * the periodic refresh. It needs toolbarRefreshSwitch, which is set only in AUTO refresh mode.
     */
    private void setAutoRefreshEnabled(boolean value) {
        if (autoRefreshEnabled != value) {
            autoRefreshEnabled = value;

            String label = autoRefreshEnabled ? Utils.getLocalString("autoRefreshButtonOn", "Disable auto-refresh")
                    : Utils.getLocalString("autoRefreshButtonOff", "Enable auto-refresh");
            toolbarRefreshSwitch.setText(label);
            if (autoRefreshEnabled) {
                startDataAutoUpdate();
            } else {
                stopDataAutoUpdate();
            }
        }
    }

    /**
     * Saves a chart image and sends it in an ACTION_SEND intent with a content URI built by
     * FileUtils; when no image file is produced it shows a toast instead.
     */
    private void share() {
        File bitmapFile = getChartBitmapFile();
        if (bitmapFile == null) {
            Timber.w("Chart image is empty");
            Toast.makeText(getContext(), "Nothing to share", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, FileUtils.convertUriForFileProvider(getContext(), bitmapFile));
        // The receiving app needs this grant to read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(share);
    }

    /**
     * Shows only the progress bar; DataUpdaterRunnable checks this visibility to avoid overlapping
     * refreshes.
     */
    private void startUpdate() {
        emptyView.setVisibility(GONE);
        container.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Any chart type other than PIE or BAR gets a line chart.
     */
    private void subViewInit() {
        switch (chartControl.getChartType()) {
            case PIE:
                subView = new SPieChartView(getContext());
                break;
            case BAR:
                subView = new SBarChartView(getContext());
                break;
            default:
                subView = new SLineChartView(getContext());
                break;
        }
    }

    /**
     * Reveals toolbar buttons from the layout based on control settings. Framed manual-refresh
     * charts get a refresh button, and any AUTO-mode chart gets the auto-refresh toggle. Framed
     * charts with sharing on get a share button. Full-screen charts get refresh and share through
     * getCustomMenuItem instead.
     */
    private void toolbarInit(Config config) {
        if (ControlType.FRAME.equals(chartControl.getControlType()) &&
                ChartUtils.ChartRefresh.MANUAL.equals(chartControl.getRefreshMode())) {
            SystemButton refreshBtn = container.findViewById(R.id.refresh_btn);
            refreshBtn.setVisibility(View.VISIBLE);
            refreshBtn.setText(Utils.getLocalString("refreshButton", "Refresh"));
            refreshBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }

        if (ChartUtils.ChartRefresh.AUTO.equals(chartControl.getRefreshMode())) {
            // The interval is set before setAutoRefreshEnabled(true) below, which starts the
            // schedule.
            autoRefreshInterval = chartControl.getIntervalRefresh();
            toolbarRefreshSwitch = container.findViewById(R.id.auto_refresh_btn);
            toolbarRefreshSwitch.setVisibility(View.VISIBLE);
            // The context must implement SnappiiContext, or this cast throws ClassCastException.
            SnappiiResources resources = ((SnappiiContext) getContext()).getSnappiiResources();
            toolbarRefreshSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getFontSize(config.getInitTextSize()));
            AppTheme theme = SnappiiApplication.getAppTheme();
            Typeface typeface = StylingUtils.getTypeFaceOneOf(theme.getGlobalFont(), "Verdana");
            toolbarRefreshSwitch.setTypeface(typeface, typeface.isBold() ? Typeface.BOLD : Typeface.NORMAL);
            toolbarRefreshSwitch.setTextColor(theme.getButtonTheme().getTextColor());
            // Turns auto refresh on during setup, which also sets the toggle label and posts the
            // first run to the handler.
            setAutoRefreshEnabled(true);
            toolbarRefreshSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAutoRefreshEnabled(!autoRefreshEnabled);
                }
            });
        }

        if (ControlType.FRAME.equals(chartControl.getControlType()) && chartControl.isSharingEnabled()) {
            SystemButton shareBtn = container.findViewById(R.id.share_btn);
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setText(Utils.getLocalString("shareButton", "Share"));
            shareBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
    }

    /**
     * Copies the drawing cache of chart_view into a new bitmap, restores the previous cache flag,
     * and saves the copy as controlId + ".jpg" in the app's downloads storage. Returns null when
     * this view is GONE or no cache was produced. An IOException is logged, and any file reference
     * already created is still returned, so getLazyValue also checks that the file exists.
     */
    public File getChartBitmapFile() {
        LinearLayout chartViewContainer = container.findViewById(R.id.chart_view);

        Bitmap bm = null;
        if (getVisibility() != GONE) {
            boolean drawCacheEnabled = chartViewContainer.isDrawingCacheEnabled();
            chartViewContainer.setDrawingCacheEnabled(true);
            Bitmap originalBm = chartViewContainer.getDrawingCache();
            if (originalBm != null) { // drawing cache may be null
                // Copied because the cached bitmap belongs to the view and may be discarded when
                // caching is switched back off.
                bm = Bitmap.createBitmap(originalBm);
            }
            chartViewContainer.setDrawingCacheEnabled(drawCacheEnabled);
        }

        File imageFile = null;
        if (bm != null) {
            try {
                InternalStorageProvider storageProvider = InternalStorageProvider.getInstance();
                imageFile = storageProvider.getAppStorage().downloads().newFile(controlId + ".jpg");
                Utils.saveBitmapToFile(imageFile, bm);
            } catch (IOException e) {
                Timber.e(e);
            } finally {
                // The copy is recycled once the save has been attempted.
                if (!bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
        return imageFile;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        ChartControl chartControl = (ChartControl) SnappiiApplication.getConfig().getControlById(getControlId());

        List<CustomMenuItem> result;
        if (ControlType.FULL_SCREEN.equals(chartControl.getControlType())) {
            result = new ArrayList<>();
            if (ChartUtils.ChartRefresh.MANUAL.equals(chartControl.getRefreshMode())) {
                CustomMenuItem refreshItem = new CustomMenuItem();
                refreshItem.title = Utils.getLocalString("refreshButton", "Refresh");
                refreshItem.action = new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                };
                result.add(refreshItem);
            }
            if (chartControl.isSharingEnabled()) {
                CustomMenuItem shareItem = new CustomMenuItem();
                shareItem.title = Utils.getLocalString("shareButton", "Share");
                shareItem.action = new Runnable() {
                    @Override
                    public void run() {
                        share();
                    }
                };
                result.add(shareItem);
            }
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    @Override
    public void getLazyValue(LazyValueCallback onResult) {
        Timber.d("getLazyValue");
        if (onResult == null) {
            throw new IllegalArgumentException("callback must be not null");
        }

        // getValue returns the field itself, so the changes below made through value also show
        // through v.
        SValue v = getValue();

        if (!v.isEmpty()) {
            File file = getChartBitmapFile();
            if (file == null || !file.exists()) {
                value.setEmpty(true);
            } else {
                value.setPath(file.getAbsolutePath());
                value.setEmpty(false);
            }
        }
        onResult.onValueReceived(v);
    }

    @Override
    public SChartValue getValue() {
        if (this.value == null) {
            this.value = new SChartValue(getControlId());
        }
        this.value.setTextValue(chartControl.getChartTitle());
        return value;
    }

    @Override
    public boolean isViewEnabled() {
        return this.isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * Resumes the periodic refresh when the view is attached again with auto refresh still on;
     * startDataAutoUpdate ignores the call if a chain is already scheduled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ChartUtils.ChartRefresh.AUTO.equals(chartControl.getRefreshMode()) && autoRefreshEnabled) {
            startDataAutoUpdate();
        }
    }

    /**
     * Method which call every time when datasource is invalidated
     *
     * @param dataSourceId
     * @param reason       Reason for the datasource to be invalidated
     * @param aimProcesses argument not used
     * @param options      argument not used
     */
    @Override
    public void onDataSourceInvalidated(int dataSourceId, Reason reason, List aimProcesses, Map options) {
        // Only invalidations of this chart's own data source refresh it, and off the UI thread the
        // refresh is posted, since refresh touches views.
        ChartControl chartControl = (ChartControl) SnappiiApplication.getConfig().getControlById(getControlId());
        if (dataSourceId == chartControl.getDataSourceId()) {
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

    @Override
    public void onDestroyView() {
        sViewListener = null;
        compositeDisposable.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ChartUtils.ChartRefresh.AUTO.equals(chartControl.getRefreshMode())) {
            stopDataAutoUpdate();
        }
    }

    @Override
    public void onStartLegendDraw(List conditions) {
        if (!conditions.isEmpty() && !ChartUtils.ChartLegendPosition.NONE.equals(chartControl.getLegendPosition())) {
            legendView.setLegendItems(conditions);
            legendView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onValueTouched(DatasourceItem value) {
        //empty implementation
    }

    @Override
    public void refresh() {
        startUpdate();

        ChartControl chartControl = (ChartControl) SnappiiApplication.getConfig().getControlById(getControlId());

        if (!chartControl.isFilterReady(null)) {
            Timber.d("search filter is not ready");
            finishUpdate(true);
            return;
        }

        PackedDataQuery packedQuery = new PackedDataQuery();
        // LinkedHashMap keeps the axis items' order, which becomes the order of the data sets.
        Map<String, ChartAxisDataItem> map = new LinkedHashMap<>();

        for (ChartAxisDataItem axisDataItem : chartControl.getChartAxisDataItems()) {
            String requestKey = packedQuery.addQuery(chartControl.getSelectQuery(axisDataItem));
            map.put(requestKey, axisDataItem);
        }

        // Disposes any earlier refresh still running so an older result cannot overwrite a newer
        // one.
        compositeDisposable.clear();

        Disposable d = Single.<DataSourcePackedRequestResult>create(emitter -> {
            try {
                DataSourcePackedRequestResult result = DataSourceManager.getInstance().packedRequest(packedQuery);
                // The result is not emitted once the subscription has been disposed.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(result);
                }
            } catch (IOException e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .map(result -> getDataSet(map, result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    boolean isEmptyData = list.isEmpty();
                    // An empty list leaves the sub-view's previous data sets in place; only the
                    // visibility switches to the empty text.
                    if (!isEmptyData) {
                        subView.setChartDataSets(list);
                    }
                    finishUpdate(isEmptyData);
                }, throwable -> {
                    Timber.e(throwable);
                    finishUpdate(true);
                });
        compositeDisposable.add(d);
    }

    @Override
    public void setControlId(String value) {
        this.controlId = value;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    public void setValue(SChartValue value) {
        // Stores the result of clone with this view's control id rather than the passed object.
        this.value = value.clone(getControlId());
    }

    @Override
    public void setValue(SValue value) {
        // Any SValue that is not an SChartValue makes this cast throw ClassCastException.
        setValue((SChartValue) value);

    }

    @Override
    public void setViewEnabled(boolean isEnable) {
        this.setEnabled(isEnable);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    public void startDataAutoUpdate() {
        // The check stops a second call from starting a parallel chain while one is scheduled; the
        // first run is posted right away, not after the interval.
        if (dataUpdaterRunnable == null) {
            dataUpdaterRunnable = new DataUpdaterRunnable();
            handler.post(dataUpdaterRunnable);
        }
    }

    public void stopDataAutoUpdate() {
        // Removing the callbacks cancels the pending repost, and clearing the field lets
        // startDataAutoUpdate schedule again; a refresh already in progress is not cancelled.
        handler.removeCallbacks(dataUpdaterRunnable);
        dataUpdaterRunnable = null;
    }
}
