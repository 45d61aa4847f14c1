package com.solrafen.snappii.ui.view.chart;

import com.solrafen.snappii.utils.ChartUtils;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one chart series with its look
 */
class ChartDataSet {

    private List<ChartDataValue> value = new ArrayList<>();
    private int color;
    private String label;
    private ChartUtils.ChartLineType lineType;
    private ChartUtils.ChartMarkerType markerType;

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public ChartUtils.ChartLineType getLineType() {
        return lineType;
    }

    public ChartUtils.ChartMarkerType getMarkerType() {
        return markerType;
    }

    public List getValue() {
        return value;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLineType(ChartUtils.ChartLineType lineType) {
        this.lineType = lineType;
    }

    public void setMarkerType(ChartUtils.ChartMarkerType markerType) {
        this.markerType = markerType;
    }

    public void setValue(List<ChartDataValue> value) {
        this.value = value;
    }

    static class ChartDataValue {
        private final SValue valueX;
        private final SValue valueY;

        ChartDataValue(SValue valueX, SValue valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }

        public SValue getValueX() {
            return valueX;
        }

        public SValue getValueY() {
            return valueY;
        }
    }
}
