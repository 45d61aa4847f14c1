package com.solrafen.snappii.json.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.live.LiveAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.values.SBooleanValue;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** The submit JSON of the sample config's forms (as SubmitTaskBase writes it), and the values read back from it. */
@RunWith(RobolectricTestRunner.class)
public class SValueToJsonFactoryTest {
    private Config config;
    private TimeZone saved;

    @Before
    public void loadSampleConfig() throws Exception {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        SnappiiApplication app = (SnappiiApplication) RuntimeEnvironment.getApplication();
        LiveAppModule module = new LiveAppModule(app, null, new AppLoadRequest(1, 0));
        module.setConfig(ConfigParser.parse(new String(Files.readAllBytes(Paths.get("stubs/server-data/config.json")), StandardCharsets.UTF_8)));
        app.setAppModule(module);
        config = module.getConfig();
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void inspectionFormGoesOutAndComesBack() {
        SFormValue form = formValue("tab-form");
        set(form, "ins-name", "Depot");
        set(form, "ins-price", "12.50");
        SCalendarValue date = (SCalendarValue) form.getValueByControlId("ins-date");
        date.setCalendar(new GregorianCalendar(2024, Calendar.FEBRUARY, 26));
        date.setEmpty(false);
        SListValue status = (SListValue) form.getValueByControlId("ins-status");
        status.getData().add("Closed");
        status.setEmpty(false);
        ((SBooleanValue) form.getValueByControlId("ins-ok")).setChecked(true);
        ((SRadioInputValue) form.getValueByControlId("ins-priority-high")).setChecked(true);
        ((SRadioInputValue) form.getValueByControlId("ins-priority-low")).setChecked(false);

        Gson gson = gson("tab-form");
        String json = gson.toJson(form);
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("tab-form", root.get("formId").getAsString());
        Map<String, JsonObject> sent = new HashMap<>();
        for (JsonElement e : root.getAsJsonArray("values")) {
            sent.put(e.getAsJsonObject().get("controlId").getAsString(), e.getAsJsonObject());
        }
        assertFalse("labels and buttons are not sent", sent.containsKey("ins-label") || sent.containsKey("ins-submit"));
        assertEquals("name", sent.get("ins-name").get("fieldId").getAsString());
        assertEquals("Depot", sent.get("ins-name").get("value").getAsString());
        assertEquals("2024-02-26", sent.get("ins-date").get("utc").getAsString());
        assertEquals("02/26/2024", sent.get("ins-date").get("value").getAsString());
        assertEquals("Closed", sent.get("ins-status").getAsJsonArray("items").get(0).getAsString());
        assertEquals("Yes", sent.get("ins-ok").get("text").getAsString());

        SFormValue back = (SFormValue) gson.fromJson(json, SValue.class);
        for (String id : new String[]{"ins-name", "ins-price", "ins-date", "ins-status", "ins-ok", "ins-priority-low", "ins-priority-high"}) {
            SValue before = form.getValueByControlId(id);
            SValue after = back.getValueByControlId(id);
            assertEquals(id, before.getClass(), after.getClass());
            assertEquals(id, before.toString(), after.toString());
            assertEquals(id, before.getTextValue(), after.getTextValue());
        }
        assertEquals(date.getCalendar().getTime(), ((SCalendarValue) back.getValueByControlId("ins-date")).getCalendar().getTime());
    }

    @Test
    public void tableRowsGoOutAndComeBack() {
        SFormValue form = formValue("tab-media");
        STableInputValue items = (STableInputValue) form.getValueByControlId("med-table");
        for (String[] cells : new String[][]{{"Pump", "2.5"}, {"Valve", "4"}}) {
            SFormValue row = new SFormValue("med-table");
            row.addControlValue(text("item-name", cells[0]));
            row.addControlValue(text("item-price", cells[1]));
            items.add(row);
        }
        items.setEmpty(false);

        Gson gson = gson("tab-media");
        SFormValue back = (SFormValue) gson.fromJson(gson.toJson(form), SValue.class);
        STableInputValue table = (STableInputValue) back.getValueByControlId("med-table");
        assertEquals(2, table.getRows().size());
        assertEquals("Valve", table.getRows().get(1).getValueByControlId("item-name").getTextValue());
        assertEquals("4", table.getRows().get(1).getValueByControlId("item-price").toString());
        assertTrue(back.getValueByControlId("med-location").isEmpty());
    }

    private Gson gson(String formId) {
        return new GsonBuilder().registerTypeAdapterFactory(new SValueToJsonFactory((UniversalForm) config.getControlById(formId))).create();
    }

    private SFormValue formValue(String formId) {
        SFormValue form = new SFormValue(formId);
        for (SnappiiPage page : config.getControlById(formId).getPages()) {
            for (Control control : page.getControls()) {
                SValue value = SValueFactory.createControlValue(control, null);
                if (value != null) {
                    form.addControlValue(value);
                }
            }
        }
        return form;
    }

    private SValue text(String controlId, String text) {
        SValue value = SValueFactory.createControlValue(config.getControlById(controlId), null);
        value.setTextValue(text);
        value.setEmpty(false);
        return value;
    }

    private static void set(SFormValue form, String controlId, String text) {
        SValue value = form.getValueByControlId(controlId);
        value.setTextValue(text);
        value.setEmpty(false);
    }
}
