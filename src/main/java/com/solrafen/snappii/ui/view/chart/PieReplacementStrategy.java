package com.solrafen.snappii.ui.view.chart;

import java.util.Locale;

/**
 * The values that the rates expression of a pie chart may name: {x}, {y} and {percent}
 */
class PieReplacementStrategy extends LineReplacementStrategy {

    public void setPercent(float percent) {
        replacements.put("{percent}", String.format(Locale.US, "%.1f", percent));
    }
}
