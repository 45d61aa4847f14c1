package com.solrafen.snappii.ui.view.chart;

import android.view.View;

import com.solrafen.snappii.config.ChartAxis;
import com.solrafen.snappii.config.controls.ChartControl;

import java.util.List;

/**
 * One kind of chart (line, bar, pie) drawn inside SChartsView
 */
interface IChartSubView {

    void createChart(ChartControl chartControl);

    View getChartView();

    void setChartAxis(ChartAxis chartAxisX, ChartAxis chartAxisY);

    void setChartDataSets(List dataSets);

    void setChartReplacer(ChartReplacer chartReplacer);

    void setOnChartListener(OnChartListener onChartListener);

    default void setChartBackgroundColor(int color) {
        getChartView().setBackgroundColor(color);
    }
}
