/*
 * Builds a hellocharts line chart from a list of ChartDataSet objects and reports its legend items
 * to a listener. Setup happens in separate calls: setChartAxis stores the axis types, titles and
 * optional fixed Y range, createChart applies colors and the label mode, and setChartReplacer
 * installs the LineReplacementStrategy that computes point labels. setChartDataSets then turns
 * each data set into a Line, builds the axes, applies the fixed range and passes the legend on. It
 * reads chartReplacer, onChartListener, chartControl and the axis types, so the setup calls must
 * come first. X positions depend on the X axis type: the category index for text, the number
 * itself for numeric, and minutes since the earliest timestamp of the first data set for date and
 * time.
 */
package com.solrafen.snappii.ui.view.chart;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.ChartAxis;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.utils.ChartUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SNumericValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import timber.log.Timber;

/**
 * Line chart behind the IChartSubView interface; getChartView returns the view itself.
 */
class SLineChartView extends LineChartView implements IChartSubView {

    private ChartReplacer chartReplacer;
    private OnChartListener onChartListener;

    private String startValueAxis;
    private String endValueAxis;

    /**
     * Rebuilt on every getLineDataValue call, with one LegendItem per data set, in data set order.
     */
    private List legendValues;
    private boolean isVisibleLines;
    private boolean isShiftingAxis;
    private boolean isDrawValuesLabels;
    private boolean isVisibleLabelForSelected;

    private DataType xAxisType;
    private DataType yAxisType;
    /**
     * Epoch millis of the earliest X timestamp in the first date or time data set. Every later
     * data set is offset from it, and DateValueFormatter uses it to turn minute offsets back into
     * dates.
     */
    private long baseValue;

    private String titleAxisX;
    private String titleAxisY;

    private ChartControl chartControl;

    public SLineChartView(Context context) {
        super(context);
        titleAxisX = "";
        titleAxisY = "";
        legendValues = new ArrayList();
        isVisibleLines = true;
        isShiftingAxis = false;
        isDrawValuesLabels = false;
        isVisibleLabelForSelected = true;
        baseValue = 0L;
    }

    /**
     * Used only for a text X axis: the first data set's X texts become category labels at
     * positions 0, 1, 2 and so on. The list must hold at least one data set, because get(0) throws
     * on an empty list. Other axis types get an empty list, so setAxis keeps the library's
     * automatic values.
     */
    private List getLabelsAxis(List list) {
        List labelsAxis = new ArrayList();

        if (DataType.TEXT.equals(xAxisType)) {
            float i = 0;
            ChartDataSet chartDataSet = (ChartDataSet) list.get(0);
            for (ChartDataSet.ChartDataValue chartDataValue : (List<ChartDataSet.ChartDataValue>) chartDataSet.getValue()) {
                labelsAxis.add(new AxisValue(i).setLabel(chartDataValue.getValueX().getTextValue()));
                i++;
            }
        }
        return labelsAxis;
    }

    /**
     * Builds one Line per data set with straight, unfilled segments. Either every value is
     * labelled or only the selected one, as set in createChart. Lines are hidden unless the chart
     * type is LINE, which leaves only the points.
     */
    private LineChartData getLineDataValue(List list) {
        legendValues.clear();
        List lineList = new ArrayList();
        for (Object o : list) {
            ChartDataSet chartDataSet = (ChartDataSet) o;
            List pointValues = getPointValues(chartDataSet.getValue(), chartDataSet.getLabel(), list.indexOf(chartDataSet));
            Line line = new Line(pointValues).setColor(chartDataSet.getColor()).setCubic(false).setFilled(false).setHasLabels(isDrawValuesLabels).setHasLabelsOnlyForSelected(isVisibleLabelForSelected).setHasLines(isVisibleLines).setHasPoints(true);
            setLineShape(line, chartDataSet.getMarkerType());
            setLinePathEffect(line, chartDataSet.getLineType());
            lineList.add(line);
            legendValues.add(new SChartLegendView.LegendItem(chartDataSet.getColor(), chartDataSet.getLabel()));
        }
        return new LineChartData(lineList);
    }

    /**
     * Skips any entry whose Y is not a non-empty SNumericValue. The strategy is shared across
     * points, so setValueX and setValueY must run before each executeExpression call, or the label
     * would describe the previous point.
     */
    private List getPointValues(List list, String legend, int dataSetIndex) {
        List pointValues = new ArrayList();
        LineReplacementStrategy lineReplacementStrategy = (LineReplacementStrategy) chartReplacer.getReplacementStrategy();
        lineReplacementStrategy.setLegend(legend);
        if (DataType.TEXT.equals(xAxisType)) {
            for (ChartDataSet.ChartDataValue chartDataValue : (List<ChartDataSet.ChartDataValue>) list) {
                if (chartDataValue.getValueY() instanceof SNumericValue && !chartDataValue.getValueY().isEmpty()) {
                    SNumericValue valueY = (SNumericValue) chartDataValue.getValueY();
                    lineReplacementStrategy.setValueX(xAxisType, chartDataValue.getValueX());
                    lineReplacementStrategy.setValueY(yAxisType, chartDataValue.getValueY());
                    // X is the entry's position in the full list, not its position among the kept
                    // entries, so skipped entries leave gaps. These positions line up with the
                    // indexes from getLabelsAxis.
                    PointValue point = new PointValue(list.indexOf(chartDataValue), valueY.doubleValue().floatValue());
                    point.setLabel(chartReplacer.executeExpression());
                    pointValues.add(point);
                }
            }
        } else if (DataType.NUMBER.equals(xAxisType)) {
            for (ChartDataSet.ChartDataValue chartDataValue : (List<ChartDataSet.ChartDataValue>) list) {
                if (chartDataValue.getValueY() instanceof SNumericValue && chartDataValue.getValueX() instanceof SNumericValue &&
                        !chartDataValue.getValueY().isEmpty()) {
                    SNumericValue valueX = (SNumericValue) chartDataValue.getValueX();
                    SNumericValue valueY = (SNumericValue) chartDataValue.getValueY();
                    lineReplacementStrategy.setValueX(xAxisType, chartDataValue.getValueX());
                    lineReplacementStrategy.setValueY(yAxisType, chartDataValue.getValueY());
                    PointValue point = new PointValue(valueX.doubleValue().floatValue(), valueY.doubleValue().floatValue());
                    point.setLabel(chartReplacer.executeExpression());
                    pointValues.add(point);
                }
            }
        } else if (isDateTimeAxis()) {
            // Filters first, so that the offsets returned below share their indexes with list2.
            List list2 = new ArrayList();
            for (ChartDataSet.ChartDataValue chartDataValue : (List<ChartDataSet.ChartDataValue>) list) {
                if ((chartDataValue.getValueY() instanceof SNumericValue) && (chartDataValue
                        .getValueX() instanceof SCalendarValue) && !chartDataValue.getValueY().isEmpty()) {
                    list2.add(chartDataValue);
                }
            }
            // Only the first data set resets baseValue. The others reuse it, so every line shares
            // one time origin.
            long[] valueOffset = getValuesWithOffsetOfDate(list2, dataSetIndex == 0);

            for (int i = 0; i < valueOffset.length; i++) {
                SNumericValue valueY = (SNumericValue) ((ChartDataSet.ChartDataValue) list2
                        .get(i)).getValueY();
                lineReplacementStrategy.setValueX(xAxisType, ((ChartDataSet.ChartDataValue) list2
                        .get(i)).getValueX());
                lineReplacementStrategy.setValueY(yAxisType, ((ChartDataSet.ChartDataValue) list2
                        .get(i)).getValueY());
                PointValue point = new PointValue(valueOffset[i], valueY.doubleValue()
                        .floatValue());
                point.setLabel(chartReplacer.executeExpression());
                pointValues.add(point);
            }
        }
        return pointValues;
    }

    /**
     * Converts X dates to whole minutes after baseValue. For example, 1,000,000 ms and 1,120,000
     * ms with base 1,000,000 give 0 and 2. Integer division drops the remainder, so 90,000 ms
     * becomes 1. A null calendar keeps the value 0 before the offset is subtracted.
     */
    private long[] getValuesWithOffsetOfDate(List list, boolean isFirstDataSet) {
        long[] values = new long[list.size()];
        Calendar calendar;
        int i;
        for (i = 0; i < list.size(); i += 1) {
            calendar = ((SCalendarValue) ((ChartDataSet.ChartDataValue) list.get(i)).getValueX()).getCalendar();
            if (calendar != null) {
                values[i] = calendar.getTimeInMillis();
            }
        }
        if (isFirstDataSet) {
            baseValue = minValue(values);
        }
        // offsets from the base value, in minutes
        for (i = 0; i < values.length; i += 1) {
            values[i] = (values[i] - baseValue);
            values[i] = values[i] / 60000;
        }
        return values;
    }

    private boolean isDateTimeAxis() {
        return DataType.DATE.equals(xAxisType) || DataType.TIME.equals(xAxisType) || DataType.DATETIME
                .equals(xAxisType);
    }

    /**
     * Returns 0 for an empty array, and otherwise the smallest element.
     */
    private long minValue(long[] values) {
        if (values.length == 0) {
            return 0L;
        }
        long min = Long.MAX_VALUE;
        long[] array = values;
        int length = array.length;
        for (int index = 0; index < length; index++) {
            long value = array[index];
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    /**
     * Copies the maximum viewport so the X bounds stay the same, and replaces only bottom and top.
     * Both the maximum and the current viewport get the range, so zooming stays inside it.
     */
    private void resetViewport(float startValue, float endValue) {
        Viewport v = new Viewport(getMaximumViewport());
        v.bottom = startValue;
        v.top = endValue;
        setMaximumViewport(v);
        setCurrentViewport(v);
    }

    /**
     * Must run after getLineDataValue, because the date formatter captures baseValue, which that
     * call sets. Explicit axis values are used only when getLabelsAxis produced category labels.
     */
    private void setAxis(LineChartData lineChartData, List axisValues) {
        Typeface tf = StylingUtils.getTypeFaceOneOf(SnappiiApplication.getAppTheme().getGlobalFont(), "Verdana");
        Axis labelAxis = new Axis();
        if (!axisValues.isEmpty()) {
            labelAxis.setValues(axisValues).setMaxLabelChars(0);
        }
        labelAxis.setLineColor(chartControl.getGridColor()).setHasLines(true).setTypeface(tf).setTextColor(chartControl
                .getAxisColor()).setName(titleAxisX);
        if (isDateTimeAxis()) {
            labelAxis.setFormatter(new DateValueFormatter(xAxisType, baseValue));
        }
        lineChartData.setAxisXBottom(labelAxis);
        Axis valueAxis = new Axis().setHasLines(true).setLineColor(chartControl.getGridColor()).setTypeface(tf)
                .setTextColor(chartControl.getAxisColor()).setName(titleAxisY);

        lineChartData.setValueLabelTypeface(tf);
        lineChartData.setAxisYLeft(valueAxis);
        lineChartData.setBaseValue(Float.NEGATIVE_INFINITY);
    }

    /**
     * Dashed is 10 px on and 10 px off. Dotted is 1 px on and 10 px off. Any other type keeps a
     * solid line.
     */
    private void setLinePathEffect(Line line, ChartUtils.ChartLineType type) {
        DashPathEffect effect = null;
        if (ChartUtils.ChartLineType.DASHED.equals(type)) {
            effect = new DashPathEffect(new float[]{10, 10}, 0);
        } else if (ChartUtils.ChartLineType.DOTTED.equals(type)) {
            effect = new DashPathEffect(new float[]{1, 10}, 0);
        }
        if (effect != null) {
            line.setPathEffect(effect);
        }
    }

    /**
     * Marker types without a matching shape turn points off. This overrides setHasPoints(true) in
     * getLineDataValue, so it must run after that call.
     */
    private void setLineShape(Line line, ChartUtils.ChartMarkerType type) {
        ValueShape shape = null;
        switch (type) {
            case SQUARE:
                shape = ValueShape.SQUARE;
                break;
            case CIRCLE:
                shape = ValueShape.CIRCLE;
                break;
            case RHOMBUS:
                shape = ValueShape.DIAMOND;
                break;
            default:
                shape = null;
                break;
        }
        if (shape != null) {
            line.setShape(shape);
        } else {
            line.setHasPoints(false);
        }
    }

    /**
     * Applies only when the Y axis is marked as shifting. If either bound fails to parse, the
     * error is logged and the automatic range stays. It runs after setLineChartData, so
     * getMaximumViewport already reflects the new data.
     */
    private void setShifting() {
        if (!isShiftingAxis) {
            return;
        }
        try {
            float startValue = Float.parseFloat(startValueAxis);
            float endValue = Float.parseFloat(endValueAxis);
            resetViewport(startValue, endValue);
        } catch (NumberFormatException e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Labels come in two modes. When values are always drawn, value selection is turned off.
     * Otherwise selection is turned on, and a label shows only for the selected point.
     */
    public void createChart(ChartControl chartControl) {
        this.chartControl = chartControl;
        setChartBackgroundColor(chartControl.getGridBgColor());
        isVisibleLines = ChartUtils.ChartType.LINE.equals(chartControl.getChartType());
        isDrawValuesLabels = chartControl.isDrawValues();
        isVisibleLabelForSelected = !isDrawValuesLabels;
        setValueSelectionEnabled(isVisibleLabelForSelected);
        setOnValueTouchListener(new LineChartOnValueSelectListener() {
            public void onValueDeselected() {
            }

            public void onValueSelected(int lineIndex, int pointIndex, PointValue pointValue) {
                // Forwards any selection as a touch with no payload.
                onChartListener.onValueTouched(null);
            }
        });
    }

    public View getChartView() {
        return this;
    }

    /**
     * Inner scroll handling applies only while zoomed in beyond the full view.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (getZoomLevel() > 1.0f) {
            ViewUtils.processInnerScroll(this, event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * A title replaces the empty default only when it is visible. The shifting flag and the start
     * and end bounds come from the Y axis.
     */
    public void setChartAxis(ChartAxis chartAxisX, ChartAxis chartAxisY) {
        xAxisType = chartAxisX.getTypeAxis();
        yAxisType = chartAxisY.getTypeAxis();
        isShiftingAxis = chartAxisY.isShiftingAxis();
        startValueAxis = chartAxisY.getStartValueAxis();
        endValueAxis = chartAxisY.getEndValueAxis();
        if (chartAxisX.isTitleVisible()) {
            titleAxisX = chartAxisX.getTitleAxis();
        }
        if (chartAxisY.isTitleVisible()) {
            titleAxisY = chartAxisY.getTitleAxis();
        }
    }

    /**
     * The order matters: labels come from the first data set, the lines set baseValue before
     * setAxis reads it, the data is set before the viewport is fixed, and the legend is sent last.
     */
    public void setChartDataSets(List list) {
        List labelsAxis = getLabelsAxis(list);
        LineChartData lineChartData = getLineDataValue(list);
        setAxis(lineChartData, labelsAxis);
        setLineChartData(lineChartData);
        setShifting();
        onChartListener.onStartLegendDraw(legendValues);
    }

    /**
     * Installs a new LineReplacementStrategy, which getPointValues casts back when labelling
     * points.
     */
    public void setChartReplacer(ChartReplacer chartReplacer) {
        this.chartReplacer = chartReplacer;
        this.chartReplacer.setReplacementStrategy(new LineReplacementStrategy());
    }

    public void setOnChartListener(OnChartListener onChartListener) {
        this.onChartListener = onChartListener;
    }
}
