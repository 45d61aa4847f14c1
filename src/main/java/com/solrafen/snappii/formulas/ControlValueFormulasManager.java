/*
 * Turns the formulas attached to form controls into a dependency graph of calculations and runs
 * them in dependency order when fields change. Construction creates one calculation per
 * formula-bearing property of each control and links each one to the value calculations of the
 * fields it references. If a cycle exists, construction stops there; otherwise the vertices are
 * grouped into levels. Recalculation requests either name calculations directly or queue changed
 * control ids, which valueDependsOn maps to the calculations that read them. A session walks the
 * levels, pulls in downstream dependents, and hands the ordered batches to an executor. While a
 * session is running, new events stay queued and are drained after its results reach the result
 * handler.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.ContainerControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DataMapping;
import com.solrafen.snappii.config.controls.ExpandedSnappiiPage;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.config.controls.HasFieldId;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.formulas.tasks.DefaultSessionExecutor;
import com.solrafen.snappii.formulas.tasks.FormulasHandler;
import com.solrafen.snappii.formulas.tasks.FormulasThreadPoolScheduler;
import com.solrafen.snappii.interfaces.HasDefaultValueByFormula;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import static com.solrafen.snappii.formulas.CalculationGoal.DEFAULT_VALUE;
import static com.solrafen.snappii.formulas.CalculationGoal.ENABLE;
import static com.solrafen.snappii.formulas.CalculationGoal.ITEM_LIST_VALUE;
import static com.solrafen.snappii.formulas.CalculationGoal.SHOW;
import static com.solrafen.snappii.formulas.CalculationGoal.SHOW_LIST;
import static com.solrafen.snappii.formulas.CalculationGoal.VALUE;
import static com.solrafen.snappii.formulas.GraphUtils.getCyclic;
import static com.solrafen.snappii.formulas.GraphUtils.topologicalSort;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

public class ControlValueFormulasManager {
    private final FormulasHandler formulasHandler;
    private final SFormValue formValue;
    /**
     * Indexes of calculations whose formula text contains "<user.location"; a non-empty set makes
     * needLocationPermission return true.
     */
    private Set<Integer> locationIndexes;
    /**
     * Indexes of calculations whose formula text contains "<submissions"; containsSubmissions
     * reads it, and recalculateAllSubmissions uses it as its start set.
     */
    private Set<Integer> submissionsIndexes;
    /**
     * Maps a control id to the indexes of the calculations whose formula or filter variables name
     * that control.
     */
    private Map<String, Set<Integer>> valueDependsOn;
    /**
     * Control ids whose values changed but whose dependents have not yet been scheduled; because
     * it is a set, repeated changes to one control before a session starts collapse into one
     * entry.
     */
    private Set<String> eventQueue;
    /**
     * Control name to control id; when two controls share a name, the later one in the collection
     * wins.
     */
    private Map<String, String> controlNames;
    /**
     * Left null when construction found a cycle, which is why the recalculation methods check
     * isInitialized before touching it.
     */
    private DirectedGraph graph;
    /**
     * Off by default: the recalculateDependentCalc methods ignore change events until
     * setEnabled(true), while recalculateAll and recalculateCalcManual do not consult it.
     */
    private boolean enabled = false;
    private boolean isInitialized = false;
    /**
     * Set from the moment a session is handed to the executor until its results listener runs;
     * while it is set, checkEventQueueAndRun leaves events queued.
     */
    protected boolean isRunning = false;
    /**
     * This flag and key are not read here; both are forwarded to every DefaultSessionExecutor this
     * manager creates.
     */
    private boolean notRecalculateParent = false;
    private String key = null;
    private CycleDetectionListener cycleDetectionListener = null;
    private ResultHandler resultHandler = new ResultHandler();
    /**
     * Listeners of recalculateDependentCalc calls made while a session was running; they complete
     * only after the follow-up session that covers their queued events.
     */
    private final List<CompletionListener> waitingListeners = new ArrayList<>();

    /**
     * Reuses the source's graph and handler for another form value. Maps and sets are copied into
     * new containers, but the copied valueDependsOn shares its inner index sets, and the graph
     * object itself is shared. The cycle listener, key and parent flag are not carried over, and a
     * fresh ResultHandler starts with no listeners.
     */
    public ControlValueFormulasManager(ControlValueFormulasManager copyFrom, SFormValue formValue) {
        this.formulasHandler = copyFrom.formulasHandler;
        this.controlNames = new HashMap<>(copyFrom.controlNames);
        this.locationIndexes = new HashSet<>(copyFrom.locationIndexes);
        this.submissionsIndexes = new HashSet<>(copyFrom.submissionsIndexes);
        this.formValue = formValue;
        this.enabled = copyFrom.enabled;
        this.isInitialized = copyFrom.isInitialized;
        this.valueDependsOn = new HashMap<>(copyFrom.valueDependsOn);
        this.eventQueue = new HashSet<>(copyFrom.eventQueue);
        this.graph = copyFrom.graph;
    }

    public ControlValueFormulasManager(Collection<Control> controls, SFormValue formValue) {
        this(controls, formValue, null, new FormulasHandler(FormulasThreadPoolScheduler.getInstance()));
    }

    public ControlValueFormulasManager(Collection<Control> controls,
                                       SFormValue formValue,
                                       CycleDetectionListener cycleDetectionListener) {
        this(controls, formValue, cycleDetectionListener, new FormulasHandler(FormulasThreadPoolScheduler.getInstance()));
    }

    /**
     * Does all dependency analysis eagerly; if a cycle is found, the listener, when given, is told
     * before this constructor returns and the manager stays uninitialized.
     */
    public ControlValueFormulasManager(Collection<Control> controls,
                                       SFormValue formValue,
                                       CycleDetectionListener cycleDetectionListener,
                                       FormulasHandler formulasHandler) {
        this.cycleDetectionListener = cycleDetectionListener;
        this.formulasHandler = formulasHandler;
        this.formValue = formValue;
        init(controls);
    }

    public ControlValueFormulasManager(Collection<Control> controls,
                                       SFormValue formValue,
                                       FormulasHandler formulasHandler) {
        this(controls, formValue, null, formulasHandler);
    }

    /**
     * Starts a session for every calculation that reads any queued control id and returns whether
     * one started. The queue is copied and cleared first, so ids queued later wait for the next
     * call. While a session runs nothing is drained and the listener is not called, so a caller
     * with a listener must park it in waitingListeners.
     */
    private boolean checkEventQueueAndRun(CompletionListener completionListener) {
        boolean started;
        if (!isRunning) {
            Set<String> strings = new HashSet<>(eventQueue);
            eventQueue.clear();
            Set<Integer> indexes = new HashSet<>();
            for (String event : strings) {
                Set<Integer> eventIndexes = valueDependsOn.get(event);
                if (eventIndexes != null && !eventIndexes.isEmpty()) {
                    indexes.addAll(eventIndexes);
                }
            }
            // An empty union, for example when only unknown ids were queued, still reaches
            // startSession, which just completes the listener and returns false.
            started = startSession(indexes, true, true, completionListener);
        } else {
            started = false;
        }
        return started;
    }

    /**
     * Only logs and reports when a listener was supplied; init marks the manager uninitialized
     * either way.
     */
    private void dispatchCycleDetection(Calculation brokenCalculation) {
        if (cycleDetectionListener != null) {
            Timber.e("Cyclic dependency found in formula %s", brokenCalculation.getFormula().getFormula());
            cycleDetectionListener.onCycleFound(brokenCalculation.getFormula().getFormula(),
                    brokenCalculation.getControl());
        }
    }

    /**
     * Edges may target any vertex because the whole vertex list already exists; the resulting
     * graph can therefore contain cycles, which init checks afterwards.
     */
    private void fillDependencies(DirectedGraph graph) {
        // reset previously collected indexes
        this.locationIndexes = new HashSet<>();
        this.submissionsIndexes = new HashSet<>();

        int size = graph.getSize();
        for (int i = 0; i < size; i++) {
            Calculation calculation = graph.getVertex(i);

            findLocationCalculation(i, calculation);
            findSubmissionsCalculation(i, calculation);

            findDependencyValues(i, calculation, graph);
        }
    }

    /**
     * Returns the field names a calculation reads. Server-filtered value and default-value
     * calculations carry an empty formula, so their names come from the filter variables with
     * angle brackets removed; for example, "<city>" becomes "city". Every other calculation has
     * its formula scanned with the engine's variable pattern.
     */
    private List<String> findDependencyNames(Calculation calculation) {
        Control control = calculation.getControl();

        Timber.d("Dependencies for: " + control + " : " + calculation.getGoal() + " " + calculation.getFormula().getFormula());

        List<String> fields = new ArrayList<>();
        if (control instanceof ServerFilteredControl && (calculation.getGoal() == VALUE || calculation.getGoal() == DEFAULT_VALUE)) {
            // Unwraps a container so that the cast targets the control that actually exposes the
            // filter variables.
            ServerFilteredControl serverFilteredControl = (ServerFilteredControl) (control.isControlContainer()? control.getWrappedControl(): control);
            List<String> filterVariables = serverFilteredControl.getFilterVariables();
            if (filterVariables != null) {
                for (String field : filterVariables) {
                    fields.add(field.replace("<", "").replace(">", ""));
                }
            }
        } else {
            Formula formula = calculation.getFormula();
            Matcher m = FormulasEngine.variablesPattern.matcher(formula.getFormula());
            while (m.find()) {
                String v = m.group(0);
                // User and device values are compared with the whole match and are not form
                // fields, so they create no dependency.
                if (ArrayUtils.contains(UserLoginInfo.USER_VALUES, v)) continue;
                if (ArrayUtils.contains(Utils.DEVICE_VALUES, v)) continue;

                // Only the part of the first capture group before the first dot is the field name;
                // for example, a capture of "order.total" yields "order".
                String[] split = m.group(1).split("\\.");
                Timber.d("Field: %s", StringUtils.join(split, "."));
                fields.add(split[0]);
            }
        }
        return fields;
    }

    /**
     * For each referenced field, adds an edge from the calculation producing that field's value to
     * calculation i, so that i sorts into a later level. It also records i under the field's
     * control id.
     */
    private void findDependencyValues(int i, Calculation calculation, DirectedGraph graph) {
        List<String> fields = findDependencyNames(calculation);
        // Repeated names are harmless, because both the adjacency and valueDependsOn store sets.
        for (String field: fields) {
            String dependentControlId = this.controlNames.get(field);
            // Names matching no control are logged and skipped entirely: they get no edge and no
            // valueDependsOn entry, so a change can never reach i through them.
            if (dependentControlId == null) {
                Timber.e("Undefined field: %s", field);
                continue;
            }
            int size = graph.getSize();
            // Only the first value-producing vertex for the field gets the edge. If a control has
            // several, such as a VALUE and a DEFAULT_VALUE calculation, the one created earlier
            // wins.
            for (int j = 0; j < size; j++) {
                Calculation depCalc = graph.getVertex(j);
                Control depControl = depCalc.getControl();
                if (isValueGoal(depCalc) && depControl != null && field.equals(depControl.getName())) {
                    graph.addEdge(j, i);
                    break;
                }
            }
            // Recorded whether or not an edge was added, so a plain input with no calculation of
            // its own still triggers its readers when it changes.
            setValueDependsOn(dependentControlId, i);
        }
    }

    /**
     * Plain substring checks on the raw formula text; server-filtered calculations have an empty
     * formula and never match here.
     */
    private void findLocationCalculation(int i, Calculation calculation) {
        if (StringUtils.contains(calculation.getFormula().getFormula(), "<user.location")) {
            locationIndexes.add(i);
        }
    }

    private void findSubmissionsCalculation(int i, Calculation calculation) {
        if (StringUtils.contains(calculation.getFormula().getFormula(), "<submissions")) {
            submissionsIndexes.add(i);
        }
    }

    /**
     * Rebuilds the names, queue and dependency map from scratch, then builds the graph. On a
     * cycle, the graph field and levels are left unset. Otherwise, vertices are grouped into
     * levels, manual calculations are flagged and the graph is published.
     */
    private void init(Collection<Control> controls) {
        controlNames = new HashMap<>();
        eventQueue = new HashSet<>();
        valueDependsOn = new HashMap<>();

        List<Calculation> calculations = new LinkedList<>();
        for (Control control: controls) {
            // Every name must be registered before fillDependencies runs, since a formula may
            // reference a control that appears later in the collection.
            if (isNotBlank(control.getName())) {
                controlNames.put(control.getName(), control.getControlId());
            }
            initCalculations(control, calculations);
        }

        DirectedGraph graph = new DirectedGraph(calculations);

        fillDependencies(graph);

        Calculation cyclicCalculation = getCyclic(graph);
        if (cyclicCalculation != null) {
            dispatchCycleDetection(cyclicCalculation);
            this.isInitialized = false;
        } else {
            List<Set<Integer>> topologicalSort = topologicalSort(graph);
            graph.addLevels(topologicalSort);
            markManualCalculations(controls, graph);
            this.graph = graph;
            this.isInitialized = true;
        }
    }

    /**
     * Appends this control's calculations in a fixed order: primary value (server-filtered,
     * calculated field, file-upload mappings or code autofill), calendar start and end defaults,
     * enabling, expanded-page showing, showing, then default value. The order matters because
     * findDependencyValues links a field to the first value-goal vertex for it.
     */
    private void initCalculations(Control control, List<Calculation> calculations) {
        String controlName = control.getName();
        String controlId = control.getControlId();
        if (isNotBlank(controlName)) {
            this.controlNames.put(controlName, controlId);
        }

        // A server-filtered control, direct or wrapped in a container, gets one VALUE calculation
        // with an empty formula owned by the wrapped control, and it skips the calculated-field,
        // file-upload and code-input branches.
        if (control instanceof ServerFilteredControl || (control.isControlContainer() && control.getWrappedControl() instanceof ServerFilteredControl)) {
            Control wrapped = control.isControlContainer()? control.getWrappedControl(): control;
            ServerFilteredControl serverFilteredControl = (ServerFilteredControl) wrapped;
            List<String> filterVariables = serverFilteredControl.getFilterVariables();
            // Created only when filter variables exist, except that a DSCalculatedField gets one
            // even with none; that instanceof test is on the outer control, not the wrapped one.
            if ((filterVariables != null && !filterVariables.isEmpty()) || control instanceof DSCalculatedField) {
                Calculation calculation = new Calculation();
                calculation.setControlId(wrapped.getControlId());
                calculation.setControl(wrapped);
                calculation.setFormula(new Formula(""));
                calculation.setGoal(VALUE);
                calculations.add(calculation);
            }
        } else {
            if (control instanceof CalculatedField) {
                CalculatedField calcControl = (CalculatedField) control;
                String formulaText = calcControl.getFormula();
                if (isNotBlank(formulaText)) {
                    Calculation calculation = new Calculation();
                    Formula formula = new Formula(formulaText);
                    calculation.setControlId(controlId);
                    calculation.setControl(calcControl);
                    calculation.setFormula(formula);
                    calculation.setGoal(VALUE);
                    calculations.add(calculation);
                }
            } else if (control instanceof FileUploadInput) {
                FileUploadInput fileUploadControl = (FileUploadInput) control;
                // Creates one ITEM_LIST_VALUE calculation per mapping with a non-blank input field
                // id, and that id text is used as its formula.
                for (DataMapping mapping: fileUploadControl.getFieldsMappings()) {
                    String mappingFormulaText = mapping.getInputFieldId();
                    if (isNotBlank(mappingFormulaText)) {
                        Calculation itemCalculation = new Calculation();
                        Formula itemFormula = new Formula(mappingFormulaText);
                        itemCalculation.setControlId(controlId);
                        itemCalculation.setControl(fileUploadControl);
                        itemCalculation.setFormula(itemFormula);
                        itemCalculation.setGoal(ITEM_LIST_VALUE);
                        calculations.add(itemCalculation);
                    }
                }
            } else if (control instanceof CodeInput) {
                CodeInput codeInput = (CodeInput) control;
                String formulaText = codeInput.getAutofillFormula();
                if (isNotBlank(formulaText)) {
                    Calculation calculation = new Calculation();
                    Formula formula = new Formula(formulaText);
                    calculation.setControlId(controlId);
                    calculation.setControl(codeInput);
                    calculation.setFormula(formula);
                    calculation.setGoal(VALUE);
                    calculations.add(calculation);
                }
            }
        }

        // Start and end formulas are checked independently, so a calendar button adds zero, one or
        // two DEFAULT_VALUE calculations, each flagged simple-only and always unique.
        if (control instanceof FramedCaledarButton) {
            FramedCaledarButton framedCaledarButton = (FramedCaledarButton)(control);
            String startFormulaText = framedCaledarButton.getStartFormula();
            String endFormulaText = framedCaledarButton.getEndFormula();
            List<String> calculatedFormulas = new ArrayList<>();
            calculatedFormulas.add(startFormulaText);
            calculatedFormulas.add(endFormulaText);

            for (String formulaText: calculatedFormulas) {
                if (isNotBlank(formulaText)) {
                    Calculation calculation = new Calculation();
                    Formula formula = new Formula(formulaText);
                    calculation.setControlId(controlId);
                    calculation.setControl(framedCaledarButton);
                    calculation.setFormula(formula);
                    calculation.setSimpleFormulaOnly(true);
                    calculation.setGoal(DEFAULT_VALUE);
                    calculation.setAlwaysUnique(true);
                    calculations.add(calculation);
                }
            }
        }

        Formula enablingFormula = control.getEnablingFormula();
        // A label marked as belonging to a button gets no enabling calculation; the same test
        // guards showing below.
        if (enablingFormula != null
                && (!(control instanceof Label) || !((Label) control).isForButton())) {
            if (isNotBlank(enablingFormula.getFormula())) {
                Calculation calculation = new Calculation();
                calculation.setControlId(controlId);
                calculation.setControl(control);
                calculation.setGoal(ENABLE);
                calculation.setFormula(enablingFormula);
                calculations.add(calculation);
            }
        }

        // Each expanded page with a non-blank showing formula yields a SHOW_LIST calculation on
        // the container, told apart by the page id stored as its child id.
        if (control instanceof ContainerControl) {
            for (SnappiiPage page : control.getPages()) {
                if (page instanceof ExpandedSnappiiPage) {
                    ExpandedSnappiiPage expandPage = (ExpandedSnappiiPage) page;
                    String pageId = expandPage.getPageId();
                    Formula viewingFormula = expandPage.getShowingFormula();
                    if (viewingFormula != null && isNotBlank(viewingFormula.getFormula())) {
                        Calculation calculation = new Calculation();

                        calculation.setControlId(controlId);
                        calculation.setControl(control);
                        calculation.setChildId(pageId);
                        calculation.setGoal(SHOW_LIST);
                        calculation.setFormula(viewingFormula);
                        calculations.add(calculation);
                    }
                }
            }
        }
        Formula viewingFormula = control.getViewingFormula();
        if (viewingFormula != null
                && (!(control instanceof Label) || !((Label) control).isForButton())) {
            if (isNotBlank(viewingFormula.getFormula())) {
                Calculation calculation = new Calculation();
                calculation.setControlId(controlId);
                calculation.setControl(control);
                calculation.setGoal(SHOW);
                calculation.setFormula(viewingFormula);
                calculations.add(calculation);
            }
        }
        // The default-value text itself is treated as a formula.
        if (control instanceof HasDefaultValueByFormula) {
            String formulaText = ((HasDefaultValueByFormula) control).getDefaultValue();
            if (isNotBlank(formulaText)) {
                Calculation calculation = new Calculation();
                Formula formula = new Formula(formulaText);
                calculation.setControlId(controlId);
                calculation.setControl(control);
                calculation.setFormula(formula);
                calculation.setGoal(DEFAULT_VALUE);
                calculations.add(calculation);
            }
        }
    }

    /**
     * Value goals are the calculations that produce a field's value; only these become dependency
     * sources, receive manual flags, or are selected by recalculateCalcManual.
     */
    private boolean isValueGoal(Calculation calculation) {
        CalculationGoal goal = calculation.getGoal();
        return DEFAULT_VALUE.equals(goal)
                || VALUE.equals(goal)
                || ITEM_LIST_VALUE.equals(goal);
    }

    /**
     * Flags the value-goal calculations of every control listed by a CalculateButton or
     * SelectButton as manual, so sessions started with manual set skip them. Buttons with a null
     * or empty list are ignored.
     */
    private void markManualCalculations(Collection<Control> controls, DirectedGraph graph) {
        for (Control control : controls) {
            Set<String> calculatedList = null;
            if (control instanceof CalculateButton) {
                calculatedList = ((CalculateButton) control).getCalculatedFieldsId();
            } else if (control instanceof SelectButton) {
                calculatedList = ((SelectButton) control).getSelectControls();
            }
            if (calculatedList == null || calculatedList.isEmpty()) {
                continue;
            }
            int length = graph.getSize();
            for (int j = 0; j < length; j++) {
                Calculation calculation = graph.getVertex(j);
                if (calculatedList.contains(calculation.getControlId()) &&
                        isValueGoal(calculation)) {
                    calculation.setManual(true);
                }
            }
        }
    }

    private void setValueDependsOn(String dependerControlId, int calculationIndex) {
        Set<Integer> indexes = valueDependsOn.get(dependerControlId);
        if (indexes == null) {
            Set<Integer> newIndexes = new HashSet<>();
            newIndexes.add(calculationIndex);
            valueDependsOn.put(dependerControlId, newIndexes);
        } else {
            indexes.add(calculationIndex);
        }
    }

    private boolean startSession(Set<Integer> indexes) {
        return startSession(indexes, true, true, null);
    }

    /**
     * Expands the start indexes with everything downstream, level by level, and runs the result as
     * ordered batches. A vertex in the working set adds its dependents before the skip test, so
     * skipped vertices still propagate. A vertex is skipped when manual is set and it is flagged
     * manual, or when includeDefaultValue is set and it is a DEFAULT_VALUE calculation whose field
     * id is not marked dontUse. Example: starting from {A} with edges A to B to C in levels 0, 1
     * and 2 gives batches [{A},{B},{C}].
     */
    private boolean startSession(Set<Integer> indexes, boolean manual, boolean includeDefaultValue, final CompletionListener completionListener) {
        if (indexes != null && !indexes.isEmpty() && formValue.needRecalculate) {
            List<Set<Integer>> indexesByLevel = new ArrayList<>();
            Set<Integer> indexesToCalculate = new HashSet<>(indexes);

            // walk the levels in order, pulling in dependents of every selected calculation
            for (int i = 0; i < graph.getLevelsSize(); i++) {
                // A dependent is picked up only if its level comes after the one being scanned, so
                // this relies on every edge pointing from a lower level to a higher one.
                Set<Integer> indexesLevel = graph.getLevel(i);
                Set<Integer> calcsByLevel = new HashSet<>();
                for (Integer index : indexesLevel) {
                    Calculation calculation = graph.getVertex(index);
                    Control control = calculation.getControl();
                    boolean isDefault = DEFAULT_VALUE.equals(calculation.getGoal()) && includeDefaultValue;
                    if (isDefault && control instanceof HasFieldId) {
                        FieldId fieldId = ((HasFieldId) control).getFieldId();
                        if (fieldId != null && fieldId.isDontUse()) {
                            isDefault = false;
                        }
                    }
                    // Despite its name, a true value here keeps the vertex out of this session.
                    boolean calculateManual = (manual && calculation.isManual()) || isDefault;

                    if (indexesToCalculate.contains(index)) {
                        indexesToCalculate.addAll(graph.getAdjacentDown(index));
                        if (!calculateManual) {
                            calcsByLevel.add(index);
                        }
                    }
                }
                if (!calcsByLevel.isEmpty()) {
                    // Only vertices placed in the batch are removed from the working set; skipped
                    // ones remain in it.
                    indexesToCalculate.removeAll(calcsByLevel);
                    indexesByLevel.add(calcsByLevel);
                }
            }
            // Nothing runs and the listener completes at once when every reached vertex was
            // skipped; the same happens below for an empty start set or when the form value does
            // not need recalculation.
            if (indexesByLevel.isEmpty()) {
                if (completionListener != null) {
                    completionListener.onComplete();
                }
                return false;
            }
            // Set before the executor starts, so change events arriving during the session queue
            // up instead of starting a second one.
            isRunning = true;
            Timber.i("calculation is started");
            // Runs once the executor reports results: it dispatches each result, clears isRunning,
            // completes the caller, then drains events queued meanwhile. The parked waiting
            // listeners are bundled into one listener for that follow-up, which fires when the
            // follow-up finishes, or at once if nothing needs to run.
            ResultsListener resultsListener = calculationResults -> {
                Timber.i("calculation is done");
                for (CalculationResult result : calculationResults) {
                    resultHandler.notifyValueRecalculated(result.calculation, result.value);
                }
                isRunning = false;
                if (completionListener != null) {
                    completionListener.onComplete();
                }
                // Copied and cleared before the follow-up starts, so listeners parked during the
                // follow-up are kept for the session after it.
                List<CompletionListener> waiting = new ArrayList<>(waitingListeners);
                waitingListeners.clear();
                checkEventQueueAndRun(waiting.isEmpty() ? null : () -> {
                    for (CompletionListener listener : waiting) {
                        listener.onComplete();
                    }
                });
            };
            // The batches hold vertex indexes into the full vertex list passed alongside them.
            new DefaultSessionExecutor(formValue, resultsListener, indexesByLevel, graph.getVertexes(), notRecalculateParent, formulasHandler, controlNames, key).execute();
            return true;
        }
        if (completionListener != null) {
            completionListener.onComplete();
        }
        return false;
    }

    public boolean containsSubmissions() {
        return !submissionsIndexes.isEmpty();
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public String getKey() {
        return key;
    }

    public boolean needLocationPermission() {
        return !locationIndexes.isEmpty();
    }

    public void recalculateAll() {
        recalculateAll(null);
    }

    public void recalculateAll(CompletionListener completionListener) {
        recalculateAll(true, true, completionListener);
    }

    /**
     * Starts from the first level's indexes and lets the level walk pull in their dependents;
     * calculateManual skips manual calculations and includeDefaults skips default-value ones. An
     * uninitialized manager or an empty graph only completes the listener.
     */
    public void recalculateAll(boolean calculateManual, boolean includeDefaults, CompletionListener completionListener) {
        if (isInitialized && graph.getLevelsSize() > 0) {
            Timber.d("Initial calculation count %s", graph.getSize());
            startSession(graph.getLevels().get(0), calculateManual, includeDefaults, completionListener);
        } else {
            if (completionListener != null) {
                Timber.d("isInitialized = %s", isInitialized);
                completionListener.onComplete();
            }
        }
    }

    /**
     * Passes manual and includeDefaultValue as true with no listener; an empty submissions set
     * starts nothing.
     */
    public void recalculateAllSubmissions() {
        if (!isInitialized) {
            return;
        }
        startSession(submissionsIndexes);
    }

    /**
     * Runs the value-goal calculations of the given controls and their dependents with manual set
     * to false, so calculations flagged manual are included, while reached default-value
     * calculations are still skipped. Neither enabled nor isRunning is checked on this path.
     */
    public void recalculateCalcManual(Set<String> controlIds, final CompletionListener completionListener) {
        if (isInitialized && controlIds != null && !controlIds.isEmpty()) {
            Set<Integer> indexes = new HashSet<>();
            for (int i = 0; i < graph.getSize(); i++) {
                Calculation calculation = graph.getVertex(i);
                if (isValueGoal(calculation) && controlIds.contains(calculation.getControlId())) {
                    indexes.add(i);
                }
            }
            startSession(indexes, false, true, completionListener);
        } else {
            if (completionListener != null) {
                completionListener.onComplete();
            }
        }
    }

    /**
     * Queues the control id and starts a session unless one is in progress, in which case the
     * event is picked up after that session ends.
     */
    public void recalculateDependentCalc(SValue event) {
        if (enabled && isInitialized && event != null) {
            eventQueue.add(event.getControlId());
            checkEventQueueAndRun(null);
        }
    }

    /**
     * When a session is already running, the listener is parked so that it completes after the
     * follow-up session covering this event. Disabled, uninitialized or null input completes it at
     * once.
     */
    public void recalculateDependentCalc(SValue event, final CompletionListener completionListener) {
        if (enabled && isInitialized && event != null) {
            eventQueue.add(event.getControlId());
            if (isRunning && completionListener != null) {
                waitingListeners.add(completionListener);
            }
            checkEventQueueAndRun(completionListener);
        } else if (completionListener != null) {
            completionListener.onComplete();
        }
    }

    /**
     * Returns whether a session started; it also returns false when one is already running and the
     * ids were only queued.
     */
    public boolean recalculateDependentCalc(Set<String> controlIds) {
        if (enabled && isInitialized && controlIds != null) {
            eventQueue.addAll(controlIds);
            return checkEventQueueAndRun(null);
        }
        return false;
    }

    public void setDefaultValueRecalculatedListener(ResultHandler.OnDefaultValueRecalculatedListener listener) {
        resultHandler.setDefaultValueRecalculatedListener(listener);
    }

    public void setEnableRecalculatedListener(ResultHandler.OnEnableRecalculatedListener listener) {
        resultHandler.setEnableRecalculatedListener(listener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setItemListValueRecalculatedListener(ResultHandler.OnItemListValueRecalculatedListener listener) {
        resultHandler.setItemListValueRecalculatedListener(listener);
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Sets the result handler's listener for each of the six result kinds in one call.
     */
    public void setListeners(ResultHandler.OnValueRecalculatedListener onValueRecalculatedListener,
                             ResultHandler.OnDefaultValueRecalculatedListener onDefValueRecalculatedListener,
                             ResultHandler.OnItemListValueRecalculatedListener onItemListValueRecalculatedListener,
                             ResultHandler.OnEnableRecalculatedListener onEnableRecalculatedListener,
                             ResultHandler.OnShowRecalculatedListener onShowRecalculatedListener,
                             ResultHandler.OnShowListRecalculatedListener onShowListRecalculatedListener) {
        setValueRecalculatedListener(onValueRecalculatedListener);
        setDefaultValueRecalculatedListener(onDefValueRecalculatedListener);
        setItemListValueRecalculatedListener(onItemListValueRecalculatedListener);
        setEnableRecalculatedListener(onEnableRecalculatedListener);
        setShowRecalculatedListener(onShowRecalculatedListener);
        setShowListRecalculatedListener(onShowListRecalculatedListener);
    }

    public void setNotRecalculateParent(boolean notRecalculateParent) {
        this.notRecalculateParent = notRecalculateParent;
    }

    public void setShowListRecalculatedListener(ResultHandler.OnShowListRecalculatedListener listener) {
        resultHandler.setShowListRecalculatedListener(listener);
    }

    public void setShowRecalculatedListener(ResultHandler.OnShowRecalculatedListener listener) {
        resultHandler.setShowRecalculatedListener(listener);
    }

    public void setValueRecalculatedListener(ResultHandler.OnValueRecalculatedListener listener) {
        resultHandler.setValueRecalculatedListener(listener);
    }

    /**
     * Cancels work through the handler and logs any exception; it does not reset isRunning or the
     * event queue.
     */
    public void stop() {
        if (formulasHandler != null) {
            try {
                formulasHandler.cancel();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    public interface CompletionListener {
        void onComplete();
    }

    /**
     * Receives the formula text and control of the calculation that getCyclic reported.
     */
    public interface CycleDetectionListener {
        void onCycleFound(String formula, Control control);
    }
}
