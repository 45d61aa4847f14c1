package com.solrafen.snappii.ui.view.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.ChartAxis;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SNumericValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import timber.log.Timber;

/**
 * Bar chart: one column per x value, one bar per data set
 */
class SBarChartView extends ColumnChartView implements IChartSubView {

    private ChartReplacer chartReplacer;
    private OnChartListener onChartListener;
    private ChartControl chartControl;
    private final List legendValues = new ArrayList();
    private boolean isDrawValuesLabels;

    private DataType xAxisType;
    private DataType yAxisType;
    private ChartAxis chartAxisY;
    private String titleAxisX = "";
    private String titleAxisY = "";

    public SBarChartView(Context context) {
        super(context);
    }

    public void createChart(ChartControl chartControl) {
        this.chartControl = chartControl;
        setChartBackgroundColor(chartControl.getGridBgColor());
        isDrawValuesLabels = chartControl.isDrawValues();
        setValueSelectionEnabled(!isDrawValuesLabels);
        setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
            public void onValueDeselected() {
            }

            public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                onChartListener.onValueTouched(null);
            }
        });
    }

    public View getChartView() {
        return this;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (getZoomLevel() > 1.0f) {
            ViewUtils.processInnerScroll(this, event);
        }
        return super.onTouchEvent(event);
    }

    public void setChartAxis(ChartAxis chartAxisX, ChartAxis chartAxisY) {
        xAxisType = chartAxisX.getTypeAxis();
        yAxisType = chartAxisY.getTypeAxis();
        this.chartAxisY = chartAxisY;
        if (chartAxisX.isTitleVisible()) {
            titleAxisX = chartAxisX.getTitleAxis();
        }
        if (chartAxisY.isTitleVisible()) {
            titleAxisY = chartAxisY.getTitleAxis();
        }
    }

    public void setChartDataSets(List list) {
        legendValues.clear();
        LineReplacementStrategy strategy = chartReplacer.getReplacementStrategy();
        // x labels in order of appearance, each holding one bar per data set
        Map<String, SubcolumnValue[]> columns = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            ChartDataSet dataSet = (ChartDataSet) list.get(i);
            strategy.setLegend(dataSet.getLabel());
            for (ChartDataSet.ChartDataValue dataValue : (List<ChartDataSet.ChartDataValue>) dataSet.getValue()) {
                if (!(dataValue.getValueY() instanceof SNumericValue) || dataValue.getValueY().isEmpty()) {
                    continue;
                }
                String x = dataValue.getValueX().getTextValue();
                SubcolumnValue[] bars = columns.get(x);
                if (bars == null) {
                    bars = new SubcolumnValue[list.size()];
                    columns.put(x, bars);
                }
                strategy.setValueX(xAxisType, dataValue.getValueX());
                strategy.setValueY(yAxisType, dataValue.getValueY());
                bars[i] = new SubcolumnValue(((SNumericValue) dataValue.getValueY()).doubleValue().floatValue(), dataSet.getColor())
                        .setLabel(chartReplacer.executeExpression());
            }
            legendValues.add(new SChartLegendView.LegendItem(dataSet.getColor(), dataSet.getLabel()));
        }

        List<Column> columnList = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        int index = 0;
        for (Map.Entry<String, SubcolumnValue[]> entry : columns.entrySet()) {
            List<SubcolumnValue> values = new ArrayList<>();
            for (SubcolumnValue value : entry.getValue()) {
                if (value != null) {
                    values.add(value);
                }
            }
            columnList.add(new Column(values).setHasLabels(isDrawValuesLabels).setHasLabelsOnlyForSelected(!isDrawValuesLabels));
            axisValues.add(new AxisValue(index++).setLabel(entry.getKey() == null ? "" : entry.getKey()));
        }

        ColumnChartData data = new ColumnChartData(columnList);
        Typeface tf = StylingUtils.getTypeFaceOneOf(SnappiiApplication.getAppTheme().getGlobalFont(), "Verdana");
        data.setAxisXBottom(new Axis(axisValues).setHasLines(true).setLineColor(chartControl.getGridColor()).setTypeface(tf)
                .setTextColor(chartControl.getAxisColor()).setName(titleAxisX));
        data.setAxisYLeft(new Axis().setHasLines(true).setLineColor(chartControl.getGridColor()).setTypeface(tf)
                .setTextColor(chartControl.getAxisColor()).setName(titleAxisY));
        data.setValueLabelTypeface(tf);
        setColumnChartData(data);
        setShifting();
        onChartListener.onStartLegendDraw(legendValues);
    }

    private void setShifting() {
        if (chartAxisY == null || !chartAxisY.isShiftingAxis()) {
            return;
        }
        try {
            Viewport v = new Viewport(getMaximumViewport());
            v.bottom = Float.parseFloat(chartAxisY.getStartValueAxis());
            v.top = Float.parseFloat(chartAxisY.getEndValueAxis());
            setMaximumViewport(v);
            setCurrentViewport(v);
        } catch (NumberFormatException e) {
            Timber.e(e.getMessage());
        }
    }

    public void setChartReplacer(ChartReplacer chartReplacer) {
        this.chartReplacer = chartReplacer;
        this.chartReplacer.setReplacementStrategy(new LineReplacementStrategy());
    }

    public void setOnChartListener(OnChartListener onChartListener) {
        this.onChartListener = onChartListener;
    }
}
