package com.solrafen.snappii.values;

/**
 * A chart: its title as text and, once drawn, the image file of the chart as path.
 */
public class SChartValue extends SImageValue {
    private static final long serialVersionUID = 1L;

    public SChartValue() {
    }

    public SChartValue(String controlId) {
        super(controlId);
    }

    public static SChartValue createEmpty() {
        SChartValue value = new SChartValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SChartValue clone(String controlId) {
        return (SChartValue) super.clone(controlId);
    }
}
