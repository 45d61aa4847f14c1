package com.solrafen.snappii.ui.view.PDFForms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snappii_corp.report_document_capture_information_around_me.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

/** Job: fill the sample PDF form (tab "PDF form", www/form.pdf) through its field actions and submit it. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void fillTextAndDateFieldsAndSubmit() {
        AppStart.launch();
        WebAppInterface bridge = openForm();
        assertEquals("name", JsonParser.parseString(bridge.getMappedFields()).getAsJsonObject()
                .getAsJsonObject("SiteName").get("fieldId").getAsString());

        type(bridge, "Depot 9");
        bridge.requestChangeValue(DATE);
        AppStart.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 1, 27);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals("javascript:setFieldValue(7, '02/27/2024');", shadowOf(page).getLastLoadedUrl());
        bridge.reportFieldChanged(true, field(7, "InspectionDate", "date", "02/27/2024"));

        Activity activity = AppStart.current();
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(101)); // Submit

        JsonObject sent = AppStart.waitFor("the PDF form at the server", () -> submission("pdfForm"));
        assertEquals("tab-pdfform", sent.get("formId").getAsString());
        String filledUrl = sent.getAsJsonObject("reports").get("reportUrl").getAsString();
        String filled = read(filledUrl);
        assertTrue(filled, filled.contains("/T (SiteName) /V (Depot 9)") && filled.contains("/T (InspectionDate) /V (02/27/2024)"));
        AppStart.waitFor("the row of the mapped field in data source 1", () -> read(server.url()
                + "processor?cmd=listOperation&operation=select&datasourceId=1&format=json").contains("\"name\":\"Depot 9\""));
        WebView shown = AppStart.waitFor("the filled PDF shown", () -> AppStart.currentForm() != null
                && "html-button".equals(AppStart.currentForm().getArguments().getString("controlId"))
                ? loaded((WebView) first(AppStart.currentForm().getView(), WebView.class)) : null);
        assertEquals(filledUrl, shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void filledValuesAreGivenBackToThePageWhenTheUserReturnsToTheForm() {
        AppStart.launch();
        type(openForm(), "Depot 4");
        AppStart.openTab("tab-form");
        WebAppInterface again = openForm();
        String restore = shadowOf(page).getLastLoadedUrl();
        assertTrue(restore, restore.startsWith("javascript:restoreState(") && restore.contains("\\\"value\\\":\\\"Depot 4\\\""));
        assertEquals("Depot 4", again.getFields().get(0).value);
    }

    @Test
    public void templateThatCannotBeFetchedIsReported() {
        AppStart.launch();
        server.stop();
        AppStart.openTab("tab-pdfform");
        AlertDialog dialog = AppStart.waitFor("the message", () -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("No PDF document attached", shadowOf(dialog).getMessage().toString());
    }

    private WebView page;

    /** Opens the PDF form tab and plays its pages' script: the document's info, then page 1 with its two fields. */
    private WebAppInterface openForm() {
        AppStart.openTab("tab-pdfform");
        PdfViewer viewer = AppStart.waitFor("the PDF viewer", () -> (PdfViewer) first(AppStart.currentForm().getView(), PdfViewer.class));
        WebView preload = AppStart.waitFor("the preload page", () -> loaded((WebView) first(viewer, WebView.class)));
        assertEquals("file:///android_asset/pdfviewer/preload.html", shadowOf(preload).getLastLoadedUrl());
        PreloadJsInterface preloadBridge = (PreloadJsInterface) shadowOf(preload).getJavascriptInterface("Android");
        String path = preloadBridge.getPdfPath();
        assertTrue(path, read(path).startsWith("%PDF") && read(path).contains("/T (SiteName)"));
        preloadBridge.reportPdfInfo("{\"numPages\":1}");

        page = AppStart.waitFor("page 1", () -> loaded((PdfWebView) first(viewer, PdfWebView.class)));
        assertEquals("file:///android_asset/pdfviewer/index.html?page=1", shadowOf(page).getLastLoadedUrl());
        WebAppInterface bridge = (WebAppInterface) shadowOf(page).getJavascriptInterface("Android");
        assertEquals(path, bridge.getPdfPath());
        bridge.reportDocumentLoaded("[" + NAME + "," + DATE + "]");
        AppStart.idle();
        return bridge;
    }

    /** A tap on the SiteName field, its text typed in the edit dialog, and the page's report of the new value. */
    private void type(WebAppInterface bridge, String text) {
        bridge.requestChangeValue(NAME);
        AppStart.idle();
        DialogFragment edit = (DialogFragment) AppStart.current().getFragmentManager().findFragmentByTag("TextEdit");
        AlertDialog editDialog = (AlertDialog) edit.getDialog();
        ((EditText) editDialog.findViewById(R.id.text_edit)).setText(text);
        editDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals("javascript:setFieldValue(6, '" + text + "');", shadowOf(page).getLastLoadedUrl());
        bridge.reportFieldChanged(true, field(6, "SiteName", "", text));
        AppStart.idle();
    }

    /** The fields of www/form.pdf as the page reports them. */
    private static final String NAME = field(6, "SiteName", "", ""), DATE = field(7, "InspectionDate", "date", "");

    private static String field(int id, String name, String subtype, String value) {
        return "{\"fieldId\":" + id + ",\"page\":1,\"name\":\"" + name + "\",\"left\":150,\"top\":" + (id == 6 ? 98 : 138)
                + ",\"width\":300,\"height\":24,\"isUserField\":false,\"isInEditMode\":false,\"canEdit\":false,\"isValid\":true,"
                + "\"isChanged\":" + !value.isEmpty() + ",\"subtype\":\"" + subtype + "\",\"type\":\"text\",\"value\":\"" + value
                + "\",\"isMultiline\":false,\"defaultValue\":\"\"}";
    }

    private JsonObject submission(String kind) {
        for (JsonElement s : JsonParser.parseString(read(server.url() + "submissions")).getAsJsonArray()) {
            if (kind.equals(s.getAsJsonObject().get("kind").getAsString())) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    static String read(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends WebView> T loaded(T view) {
        return view != null && shadowOf(view).getLastLoadedUrl() != null ? view : null;
    }

    static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
