package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.formulas.CalculationGoal;
import com.solrafen.snappii.formulas.CalculationResult;
import com.solrafen.snappii.formulas.FormulasEngine;
import com.solrafen.snappii.formulas.ResultsListener;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.values.SBooleanValue;
import com.solrafen.snappii.values.SCalendarFramedValue;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SNumericValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * One calculation session: evaluates the chosen calculations level by level (each level uses the
 * results of the earlier ones), writes calculated and default values into the form value, then
 * gives the results to the listener. In the background it works on a copy of the form value and
 * writes into the form value itself on the caller's thread, before the listener hears of it.
 * A default value replaces only a value the user has not set (isDefault() not FALSE).
 * With notRecalculateParent unset, names missing in the form are looked up in its parent forms.
 */
public class DefaultSessionExecutor {
    private final SFormValue formValue;
    private final ResultsListener resultsListener;
    private final List<Set<Integer>> indexesByLevel;
    private final List<Calculation> calculations;
    private final boolean notRecalculateParent;
    private final FormulasHandler formulasHandler;
    private final Map<String, String> controlNames;
    private final String key;
    private final List<CalculationResult> results = new ArrayList<>();
    private final List<Calculation> calculated = new ArrayList<>();
    private final List<SValue> values = new ArrayList<>();

    public DefaultSessionExecutor(SFormValue formValue, ResultsListener resultsListener, List<Set<Integer>> indexesByLevel,
                                  List<Calculation> calculations, boolean notRecalculateParent, FormulasHandler formulasHandler,
                                  Map<String, String> controlNames, String key) {
        this.formValue = formValue;
        this.resultsListener = resultsListener;
        this.indexesByLevel = indexesByLevel;
        this.calculations = calculations;
        this.notRecalculateParent = notRecalculateParent;
        this.formulasHandler = formulasHandler;
        this.controlNames = controlNames;
        this.key = key;
    }

    public void execute() {
        final SFormValue work = formValue.clone(formValue.getControlId());
        work.setParentValue(formValue.getParentValue());
        formulasHandler.execute(() -> calculateAll(work), () -> {
            for (int i = 0; i < calculated.size(); i++) {
                apply(formValue, calculated.get(i), values.get(i));
            }
            resultsListener.onResults(results);
        });
    }

    private void calculateAll(SFormValue work) {
        FormulasEngine engine = new FormulasEngine(work, controlNames, !notRecalculateParent);
        for (Set<Integer> level : indexesByLevel) {
            for (Integer index : level) {
                Calculation calculation = calculations.get(index);
                try {
                    SValue value = calculate(engine, work, calculation);
                    if (value != null) {
                        apply(work, calculation, value);
                        calculated.add(calculation);
                        values.add(value);
                        results.add(new CalculationResult(calculation, value));
                    }
                } catch (RuntimeException e) {
                    Timber.e(e, "Formula of %s failed: %s", calculation.getControlId(), calculation.getFormula().getFormula());
                }
            }
        }
    }

    private SValue calculate(FormulasEngine engine, SFormValue work, Calculation calculation) {
        Control control = calculation.getControl();
        String controlId = calculation.getControlId();
        String formula = calculation.getFormula().getFormula();
        CalculationGoal goal = calculation.getGoal();
        if (goal == CalculationGoal.VALUE && control instanceof ServerFilteredControl && (formula == null || formula.isEmpty())) {
            return applyFilter(engine, work, (ServerFilteredControl) control, controlId);
        }
        Object result = engine.evaluate(formula);
        switch (goal) {
            case VALUE:
            case DEFAULT_VALUE: {
                SValue current = work.getValueByControlId(controlId);
                if (current == null) {
                    current = SValueFactory.createControlValue(control, null);
                }
                SValue value = current != null ? current.clone(controlId) : new SValue(controlId);
                if (value instanceof SCalendarFramedValue && control instanceof FramedCaledarButton) {
                    Calendar calendar = FormulasEngine.toCalendar(result);
                    if (formula.equals(((FramedCaledarButton) control).getStartFormula())) {
                        ((SCalendarFramedValue) value).setStartCalendar(calendar);
                    } else {
                        ((SCalendarFramedValue) value).setEndCalendar(calendar);
                    }
                } else {
                    setResult(value, result);
                }
                if (goal == CalculationGoal.DEFAULT_VALUE) {
                    value.setDefault(true);
                }
                return value;
            }
            case ITEM_LIST_VALUE: {
                SValue value = new SValue(controlId);
                value.setTextValue(FormulasEngine.toText(result));
                value.setEmpty(result == null);
                return value;
            }
            default: {
                boolean on = FormulasEngine.toBoolean(result);
                SBooleanValue value = new SBooleanValue(controlId);
                value.setChecked(calculation.getFormula().isInverted() != on);
                return value;
            }
        }
    }

    /**
     * Gives a server-filtered control the current values of its filter variables.
     */
    private SValue applyFilter(FormulasEngine engine, SFormValue work, ServerFilteredControl control, String controlId) {
        HashMap<String, SValue> values = new HashMap<>();
        List<String> variables = control.getFilterVariables();
        if (variables != null) {
            for (String variable : variables) {
                String name = variable.replace("<", "").replace(">", "");
                String id = controlNames != null ? controlNames.get(name) : null;
                SValue value = id != null ? work.getValueByControlId(id, true) : null;
                if (value != null) {
                    values.put(name, value.clone(value.getControlId()));
                }
            }
        }
        control.setFilterValues(values, key);
        SValue current = work.getValueByControlId(controlId);
        if (current != null) {
            return current.clone(controlId);
        }
        SValue empty = SValue.createEmpty();
        empty.setControlId(controlId);
        return empty;
    }

    /**
     * Writes a formula result into a value of the field's kind.
     */
    public static void setResult(SValue value, Object result) {
        if (value instanceof SCalendarValue) {
            Calendar calendar = FormulasEngine.toCalendar(result);
            ((SCalendarValue) value).setCalendar(calendar);
            value.setEmpty(calendar == null);
        } else if (value instanceof SNumericValue) {
            BigDecimal number = FormulasEngine.toNumber(result);
            value.setTextValue(number != null ? FormulasEngine.formatNumber(number) : "");
        } else if (value instanceof SBooleanValue) {
            ((SBooleanValue) value).setChecked(FormulasEngine.toBoolean(result));
            value.setEmpty(result == null);
        } else {
            String text = FormulasEngine.toText(result);
            value.setTextValue(text);
            value.setEmpty(text.isEmpty());
        }
    }

    private static void apply(SFormValue form, Calculation calculation, SValue value) {
        String controlId = calculation.getControlId();
        switch (calculation.getGoal()) {
            case VALUE:
                if (form.getValueByControlId(controlId) != null || !(calculation.getControl() instanceof ServerFilteredControl)) {
                    form.addControlValue(value.clone(controlId));
                }
                break;
            case DEFAULT_VALUE: {
                SValue old = form.getValueByControlId(controlId);
                if (old == null || !Boolean.FALSE.equals(old.isDefault())) {
                    form.addControlValue(value.clone(controlId));
                }
                break;
            }
            default:
                break;
        }
    }
}
