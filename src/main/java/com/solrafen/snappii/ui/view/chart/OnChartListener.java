package com.solrafen.snappii.ui.view.chart;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.List;

public interface OnChartListener {

    void onStartLegendDraw(List legendItems);

    void onValueTouched(DatasourceItem value);
}
