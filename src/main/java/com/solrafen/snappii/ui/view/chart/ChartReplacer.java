package com.solrafen.snappii.ui.view.chart;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Makes the label of a chart value from the chart's rates expression, e.g. "{x}: {y} ({percent}%)"
 */
class ChartReplacer {

    private final String expression;
    private LineReplacementStrategy replacementStrategy;

    ChartReplacer(String expression) {
        this.expression = expression;
    }

    public String executeExpression() {
        String result = StringUtils.isBlank(expression) ? replacementStrategy.getDefaultExpression() : expression;
        for (Map.Entry<String, String> entry : replacementStrategy.getReplacements().entrySet()) {
            result = StringUtils.replaceIgnoreCase(result, entry.getKey(), entry.getValue());
        }
        return result;
    }

    public LineReplacementStrategy getReplacementStrategy() {
        return replacementStrategy;
    }

    public void setReplacementStrategy(LineReplacementStrategy replacementStrategy) {
        this.replacementStrategy = replacementStrategy;
    }
}
