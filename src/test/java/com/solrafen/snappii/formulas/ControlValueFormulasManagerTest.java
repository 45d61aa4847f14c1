package com.solrafen.snappii.formulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.live.LiveAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.ContainerControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import testsupport.AppStart;

/**
 * The sample config's formulas, evaluated as a form does it: values made by SValueFactory, sessions run by
 * ControlValueFormulasManager on its background thread, results written back into the form value.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlValueFormulasManagerTest {
    private Config config;

    @Before
    public void loadSampleConfig() throws Exception {
        SnappiiApplication app = (SnappiiApplication) RuntimeEnvironment.getApplication();
        LiveAppModule module = new LiveAppModule(app, null, new AppLoadRequest(1, 0));
        module.setConfig(ConfigParser.parse(new String(Files.readAllBytes(Paths.get("stubs/server-data/config.json")), StandardCharsets.UTF_8)));
        app.setAppModule(module);
        config = module.getConfig();
    }

    /** Inspection: Total = Price*Count, Summary = Name & ': ' & Total (next level), Due = ADDDAYS(Date, 7), shown with a Date. */
    @Test
    public void inspectionFieldsFollowTheValuesTheyUse() {
        List<Control> controls = controlsOf("tab-form");
        SFormValue form = newFormValue(controls);
        ControlValueFormulasManager formulas = new ControlValueFormulasManager(controls, form);
        Map<String, Boolean> shown = new HashMap<>();
        formulas.setShowRecalculatedListener(shown::put);
        formulas.setEnabled(true);
        run(formulas::recalculateAll);
        assertEquals("0", text(form, "ins-total"));
        assertTrue(form.getValueByControlId("ins-due").isEmpty());
        assertEquals(Boolean.FALSE, shown.get("ins-due"));

        enter(formulas, form, "ins-name", "Depot");
        enter(formulas, form, "ins-price", "$12.50");
        enter(formulas, form, "ins-count", "3");
        assertEquals("37.5", text(form, "ins-total"));
        assertEquals("Depot: 37.5", text(form, "ins-summary"));

        SCalendarValue date = (SCalendarValue) form.getValueByControlId("ins-date").clone("ins-date");
        date.setCalendar(new GregorianCalendar(2024, Calendar.FEBRUARY, 26));
        date.setEmpty(false);
        form.addControlValue(date);
        run(done -> formulas.recalculateDependentCalc(date, done));
        assertEquals("03/04/2024", text(form, "ins-due"));
        assertEquals(Boolean.TRUE, shown.get("ins-due"));
    }

    /** Media: ItemsTotal = SUM(<Items.ItemPrice>) over the table input's rows, again when a row is added. */
    @Test
    public void tableAggregateSumsTheColumnOverRows() {
        List<Control> controls = controlsOf("tab-media");
        SFormValue form = newFormValue(controls);
        ControlValueFormulasManager formulas = new ControlValueFormulasManager(controls, form);
        formulas.setEnabled(true);
        STableInputValue items = (STableInputValue) form.getValueByControlId("med-table");
        items.add(row("Pump", "2.5"));
        items.add(row("Valve", "4"));
        items.setEmpty(false);
        run(formulas::recalculateAll);
        assertEquals("6.5", text(form, "med-items-total"));

        items.add(row("Hose", "0.25"));
        run(done -> formulas.recalculateDependentCalc(items, done));
        assertEquals("6.75", text(form, "med-items-total"));
    }

    /** Total made to use Summary, which uses Total: the cycle is reported and nothing is calculated. */
    @Test
    public void cyclicFormulasAreRefused() {
        List<Control> controls = controlsOf("tab-form");
        ((CalculatedField) config.getControlById("ins-total")).setFormula("<Summary> * 2");
        SFormValue form = newFormValue(controls);
        List<String> cycles = new ArrayList<>();
        ControlValueFormulasManager formulas = new ControlValueFormulasManager(controls, form, (formula, control) -> cycles.add(formula));
        formulas.setEnabled(true);
        run(formulas::recalculateAll);
        assertEquals(1, cycles.size());
        assertTrue(cycles.get(0).contains("<Summary>") || cycles.get(0).contains("<Total>"));
        assertEquals("", text(form, "ins-total"));
        assertFalse(formulas.recalculateDependentCalc(Collections.singleton("ins-name")));
    }

    /** The formula language over the Inspection values: precedence, comparisons next to variables, text, dates, errors. */
    @Test
    public void formulaLanguageRules() {
        SFormValue form = newFormValue(controlsOf("tab-form"));
        for (String[] entry : new String[][]{{"ins-price", "12.50"}, {"ins-count", "3"}, {"ins-name", "Depot"}}) {
            SValue value = form.getValueByControlId(entry[0]);
            value.setTextValue(entry[1]);
            value.setEmpty(false);
        }
        FormulasEngine engine = new FormulasEngine(form, null, false);
        Object[][] cases = {
                {"2 + 3 * 2 ^ 2", "14"}, {"-<Count> + 10 % 4", "-1"}, {"<Price> / 0", ""}, {"ROUND(<Price> / <Count>, 2)", "4.17"},
                {"<Count> < <Price>", "true"}, {"<Count>>2 AND NOT <Price> <= 12", "true"}, {"<Status> = 'Open' OR ISEMPTY(<Date>)", "true"},
                {"IF(<Count> >= 3, UPPER(<Name>) & '!', 'few')", "DEPOT!"}, {"<Name> + 1", "Depot1"}, {"LEN(<Notes>) + <Notes>", "0"},
                {"DAYS(DATE(2024, 3, 1), DATE(2024, 2, 1))", "29"}, {"YEAR(ADDDAYS(DATE(2024, 12, 31), 1))", "2025"},
                {"MAX(<Count>, 7, <Price>)", "12.5"}, {"COUNT(<Name>, <Notes>, <Price>)", "2"}};
        for (Object[] c : cases) {
            assertEquals((String) c[0], c[1], FormulasEngine.toText(engine.evaluate((String) c[0])));
        }
        for (String bad : new String[]{"FOO(1)", "(1 + 2", "<Price> *", "'open"}) {
            try {
                engine.evaluate(bad);
                throw new AssertionError("read: " + bad);
            } catch (IllegalArgumentException expected) {
                // refused, the session leaves the field as it is
            }
        }
    }

    private List<Control> controlsOf(String formId) {
        List<Control> controls = new ArrayList<>();
        addControls(config.getControlById(formId).getPages(), controls);
        return controls;
    }

    private static void addControls(List<SnappiiPage> pages, List<Control> into) {
        for (SnappiiPage page : pages) {
            for (Control control : page.getControls()) {
                into.add(control);
                if (control instanceof ContainerControl) {
                    addControls(control.getPages(), into);
                }
            }
        }
    }

    private static SFormValue newFormValue(List<Control> controls) {
        SFormValue form = new SFormValue("form");
        for (Control control : controls) {
            SValue value = SValueFactory.createControlValue(control, null);
            if (value != null) {
                form.addControlValue(value);
            }
        }
        return form;
    }

    private SFormValue row(String name, String price) {
        SFormValue row = new SFormValue("med-table");
        for (String[] cell : new String[][]{{"item-name", name}, {"item-price", price}}) {
            SValue value = SValueFactory.createControlValue(config.getControlById(cell[0]), null);
            value.setTextValue(cell[1]);
            value.setEmpty(false);
            row.addControlValue(value);
        }
        return row;
    }

    /** What an input view does on a change: a new value into the form, then the fields that depend on it. */
    private static void enter(ControlValueFormulasManager formulas, SFormValue form, String controlId, String text) {
        SValue value = form.getValueByControlId(controlId).clone(controlId);
        value.setDefault(Boolean.FALSE);
        value.setTextValue(text);
        value.setEmpty(false);
        form.addControlValue(value);
        run(done -> formulas.recalculateDependentCalc(value, done));
    }

    private static String text(SFormValue form, String controlId) {
        SValue value = form.getValueByControlId(controlId);
        return value.isEmpty() ? "" : value.getTextValue();
    }

    /** Starts a session and waits for its completion (background thread, then the main looper). */
    private static void run(Consumer<ControlValueFormulasManager.CompletionListener> session) {
        boolean[] done = {false};
        session.accept(() -> done[0] = true);
        AppStart.waitFor("the formula session", () -> done[0]);
    }
}
