package com.solrafen.snappii.formulas;

import java.util.List;

/**
 * Receives the results of one calculation session, in calculation order.
 */
public interface ResultsListener {
    void onResults(List<CalculationResult> results);
}
