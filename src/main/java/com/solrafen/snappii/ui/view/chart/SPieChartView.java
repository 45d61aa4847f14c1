/*
 * Builds a hellocharts pie chart from the first data set, using text X values as slice names and
 * numeric Y values as slice sizes. createChart, setChartAxis, setChartReplacer and
 * setOnChartListener must run before setChartDataSets. That call turns each usable value into a
 * slice, labelled through the PieReplacementStrategy with its value and percent, then styles the
 * labels and sends the legend to the listener. Any other combination of axis types yields an empty
 * pie.
 */
package com.solrafen.snappii.ui.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.ChartAxis;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.utils.ChartUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SNumericValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

class SPieChartView extends PieChartView implements IChartSubView {

    private ChartReplacer chartReplacer;
    private OnChartListener onChartListener;
    private List legendValues;
    private boolean hasLabels;
    private boolean hasLabelForSelected;
    private DataType xAxisType;
    private DataType yAxisType;
    private Map colorsMap;

    public SPieChartView(Context context) {
        super(context);
        legendValues = new ArrayList();
        hasLabels = false;
        hasLabelForSelected = true;
    }

    /**
     * Returns one percent of the sum of the absolute finite Y values, so that value / result gives
     * a percent. For example, 30, -10 and 60 sum to 100, giving 1.0, so 30 maps to 30. The result
     * is 0 when there are no usable values.
     */
    private float calculatePercent(List list) {
        float sum = 0.0f;
        for (ChartDataSet.ChartDataValue chartDataValue : (List<ChartDataSet.ChartDataValue>) list) {
            if ((chartDataValue.getValueY() instanceof SNumericValue) && !chartDataValue.getValueY().isEmpty()) {
                float value = ((SNumericValue) chartDataValue.getValueY()).doubleValue().floatValue();
                if (!(Float.isInfinite(value) || Float.isNaN(value))) {
                    sum += Math.abs(value);
                }
            }
        }
        return sum / 100.0f;
    }

    /**
     * With no color map, colors come from the palette by position. With a map, a label missing
     * from it gets a new random color on each call.
     */
    private int getColor(String label, int position) {
        if (colorsMap == null) {
            return ChartUtils.getColor(position);
        }
        if (colorsMap.containsKey(label)) {
            return (Integer) colorsMap.get(label);
        }
        return ChartUtils.generateRandomColor();
    }

    private List setChartAxisValue(ChartDataSet chartDataSet) {
        legendValues.clear();
        List slices = new ArrayList();
        if (DataType.TEXT.equals(xAxisType) && DataType.NUMBER.equals(yAxisType)) {
            List values = chartDataSet.getValue();
            float calculatePercent = calculatePercent(values);
            PieReplacementStrategy strategy = (PieReplacementStrategy) chartReplacer.getReplacementStrategy();
            for (ChartDataSet.ChartDataValue chartDataValue : (List<ChartDataSet.ChartDataValue>) values) {
                if ((chartDataValue.getValueY() instanceof SNumericValue) && !chartDataValue.getValueY().isEmpty()) {
                    SNumericValue valueY = (SNumericValue) chartDataValue.getValueY();
                    float value = valueY.doubleValue().floatValue();
                    strategy.setValueY(yAxisType, chartDataValue.getValueY());
                    strategy.setValueX(xAxisType, chartDataValue.getValueX());
                    // A divisor of 0 gives an infinite or NaN percent, which is replaced by 0.
                    float valueF = value / calculatePercent;
                    strategy.setPercent((!(Float.isInfinite(valueF) || Float.isNaN(valueF))) ? valueF : 0.0f);
                    String axisName = chartDataValue.getValueX().getTextValue();
                    // The position is taken in the full list, so skipped entries still advance the
                    // palette.
                    int color = getColor(axisName, values.indexOf(chartDataValue));
                    SliceValue sliceValue = new SliceValue(valueY.doubleValue().floatValue(), color).setLabel(chartReplacer.executeExpression()).setTarget(20.0f);
                    legendValues.add(new SChartLegendView.LegendItem(color, axisName));
                    slices.add(sliceValue);
                }
            }
        }
        return slices;
    }

    /**
     * When there are no slices, the chart gets default data and none of the styling.
     */
    private void setChartData(List slices) {
        PieChartData pieData = slices.isEmpty() ? new PieChartData() : new PieChartData(slices);
        if (!slices.isEmpty()) {
            pieData.setHasLabels(hasLabels);
            pieData.setHasLabelsOnlyForSelected(hasLabelForSelected);
            pieData.setValueLabelTypeface(StylingUtils.getTypeFaceOneOf(SnappiiApplication.getAppTheme().getGlobalFont(), "Verdana"));
            pieData.setValueLabelsTextColor(Color.WHITE);
            int fontSize = (int) (((SnappiiContext) getContext())
                    .getSnappiiResources()
                    .getFontSize(SnappiiApplication.getConfig().getInitTextSize()));
            // The configured font size is converted from pixels to dp with the display density
            // before it is applied.
            pieData.setValueLabelTextSize(lecho.lib.hellocharts.util.ChartUtils.px2dp(getResources().getDisplayMetrics().density, fontSize));
            pieData.setHasLabelsOutside(false);
            pieData.setHasCenterCircle(false);
        }
        setPieChartData(pieData);
    }

    /**
     * Labels come in two modes. When values are always drawn, selection is off. Otherwise labels
     * show only for the selected slice. Any selection is forwarded as a touch with no payload.
     */
    public void createChart(ChartControl chartControl) {
        hasLabels = chartControl.isDrawValues();
        colorsMap = chartControl.getPieColorsMap();
        hasLabelForSelected = !hasLabels;
        setValueSelectionEnabled(hasLabelForSelected);
        setCircleFillRatio(1.0f);
        setOnValueTouchListener(new PieChartOnValueSelectListener() {
            public void onValueDeselected() {
            }

            public void onValueSelected(int arcIndex, SliceValue sliceValue) {
                onChartListener.onValueTouched(null);
            }
        });
    }

    public View getChartView() {
        return this;
    }

    /**
     * Unlike the line chart, inner scroll handling applies on every touch, not only when zoomed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        ViewUtils.processInnerScroll(this, event);
        return super.onTouchEvent(event);
    }

    public void setChartAxis(ChartAxis chartAxisX, ChartAxis chartAxisY) {
        xAxisType = chartAxisX.getTypeAxis();
        yAxisType = chartAxisY.getTypeAxis();
    }

    /**
     * Only the first data set is drawn, so the list must not be empty.
     */
    public void setChartDataSets(List list) {
        setChartData(setChartAxisValue((ChartDataSet) list.get(0)));
        onChartListener.onStartLegendDraw(legendValues);
    }

    /**
     * Installs a new PieReplacementStrategy, which setChartAxisValue casts back when labelling
     * slices.
     */
    public void setChartReplacer(ChartReplacer chartReplacer) {
        this.chartReplacer = chartReplacer;
        this.chartReplacer.setReplacementStrategy(new PieReplacementStrategy());
    }

    public void setOnChartListener(OnChartListener onChartListener) {
        this.onChartListener = onChartListener;
    }
}
