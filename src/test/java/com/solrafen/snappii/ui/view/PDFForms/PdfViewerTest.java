package com.solrafen.snappii.ui.view.PDFForms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SDocumentInputView;
import com.solrafen.snappii.ui.view.SPdfFormButtonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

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
        AlertDialog dialog = AppStart.waitFor("the message", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                ? null : (AlertDialog) ShadowDialog.getLatestDialog()); // after the download's progress
        assertEquals("No PDF document attached", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void checkboxAndListFieldsOfferTheirChoices() {
        AppStart.launch();
        WebAppInterface bridge = openForm();
        String box = "{\"fieldId\":8,\"page\":1,\"name\":\"Passed\",\"type\":\"checkbox\",\"left\":150,\"top\":178,\"width\":20,"
                + "\"height\":20,\"isUserField\":false,\"isInEditMode\":false,\"canEdit\":false,\"enableValue\":\"Yes\",\"disableValue\":\"Off\",";
        assertEquals(Arrays.asList("Select", "Clear"), menu(bridge, box + "\"value\":\"Off\"}"));
        pick(0);
        assertEquals("javascript:setFieldValue(8, 'Yes');", shadowOf(page).getLastLoadedUrl());
        assertEquals(Arrays.asList("Deselect", "Clear"), menu(bridge, box + "\"value\":\"Yes\"}")); // the page's value now
        pick(0);
        assertEquals("javascript:setFieldValue(8, 'Off');", shadowOf(page).getLastLoadedUrl());

        bridge.requestChangeValue("{\"fieldId\":9,\"page\":1,\"name\":\"Condition\",\"type\":\"dropdown\",\"left\":150,\"top\":218,"
                + "\"width\":200,\"height\":24,\"isUserField\":false,\"isInEditMode\":false,\"canEdit\":false,\"value\":\"good\","
                + "\"options\":[{\"title\":\"Good\",\"value\":\"good\"},{\"title\":\"Poor\",\"value\":\"poor\"}]}");
        AppStart.idle(); // a list field's only action, its options, opens at once with the current value checked
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, options.getListView().getCheckedItemPosition());
        options.getListView().setItemChecked(1, true);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals("javascript:setFieldValue(9, 'poor');", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void imageFieldTakesThePhotoTheCameraMade() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppStart.launch();
        WebAppInterface bridge = openForm();
        assertEquals(Arrays.asList("Take a photo", "Choose from library", "Draw on Photo", "Clear"), menu(bridge, "{\"fieldId\":10,"
                + "\"page\":1,\"name\":\"Photo\",\"type\":\"image\",\"left\":150,\"top\":258,\"width\":200,\"height\":150,"
                + "\"isUserField\":false,\"isInEditMode\":false,\"canEdit\":false,\"value\":\"\"}"));
        pick(0);
        Intent camera = AppStart.waitFor("the camera", AppStart::nextStarted);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the app's pictures, through its FileProvider
        File photo = new File(InternalStorageProvider.getInstance().getAppStorage().pictures().get(), output.getLastPathSegment());
        try (OutputStream out = new java.io.FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppStart.answer(camera, Activity.RESULT_OK, null);
        AppStart.waitFor("the photo given to the page", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:setFieldValue(10, "));
        assertEquals("javascript:setFieldValue(10, '" + photo.getAbsolutePath() + "');", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void barcodeFieldTakesTheCodeTheScannerRead() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        AppStart.launch();
        WebAppInterface bridge = openForm();
        assertEquals(Arrays.asList("Scan", "Clear"), menu(bridge, "{\"fieldId\":11,\"page\":1,\"name\":\"Code\",\"type\":\"image\",\"subtype\":\"barcode\","
                + "\"left\":150,\"top\":420,\"width\":200,\"height\":60,\"isUserField\":false,\"isInEditMode\":false,\"canEdit\":false,\"value\":\"\"}"));
        pick(0);
        Intent scan = AppStart.waitFor("the scanner", AppStart::nextStarted);
        AppStart.answer(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        String set = AppStart.waitFor("the code given to the page", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:setFieldValue(11, ")
                ? shadowOf(page).getLastLoadedUrl() : null);
        assertTrue(set, set.contains(".png") && set.contains("\"subtype\": \"barcode\""));
    }

    /** A tap on a field with several actions: the titles of the menu it shows. */
    private static List<String> menu(WebAppInterface bridge, String field) {
        bridge.requestChangeValue(field);
        AppStart.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            titles.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return titles;
    }

    private static void pick(int item) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        AppStart.idle();
    }

    @Test
    public void pdfFormButtonOpensItsTemplateInTheViewer() {
        AppStart.launch();
        View tab = AppStart.openTab("tab-buttons").getView();
        AppStart.waitFor("the PDF form button", () -> first(tab, SPdfFormButtonView.class)).performClick();
        PdfViewer viewer = AppStart.waitFor("the PDF viewer", () -> AppStart.currentForm() == null ? null
                : (PdfViewer) first(AppStart.currentForm().getView(), PdfViewer.class));
        WebView preload = AppStart.waitFor("the preload page", () -> loaded((WebView) first(viewer, WebView.class)));
        String path = ((PreloadJsInterface) shadowOf(preload).getJavascriptInterface("Android")).getPdfPath();
        assertTrue(path, read(path).contains("/T (SiteName)"));
    }

    @Test
    public void helpThatCannotBeDownloadedLeavesNoEmptyHelpBehind() {
        AppStart.launch();
        View tab = AppStart.openTab("tab-buttons").getView();
        AppStart.waitFor("the PDF form button", () -> first(tab, SPdfFormButtonView.class)).performClick();
        AppStart.waitFor("the PDF viewer", () -> AppStart.currentForm() == null ? null : first(AppStart.currentForm().getView(), PdfViewer.class));
        String help = server.url() + "www/bundle.zip";
        server.stop(); // no network
        ((Toolbar) first(AppStart.current().getWindow().getDecorView(), Toolbar.class)).getMenu().performIdentifierAction(1001, 0); // Help
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        AppStart.waitFor("the failed download", () -> !loading.isShowing());
        assertFalse(InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(help + "_unzipped").exists());
    }

    @Test
    public void pdfDocumentInputTakesAPdfFromStorageAndOpensIt() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DIR");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "notes.txt").toPath(), "notes".getBytes(StandardCharsets.US_ASCII));
        File pdf = new File(dir, "plan.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        AppStart.launch();
        View tab = AppStart.openTab("tab-media").getView();
        SDocumentInputView input = AppStart.waitFor("the document input", () -> (SDocumentInputView) first(tab, SDocumentInputView.class));
        input.performClick();
        AppStart.idle();
        AlertDialog files = (AlertDialog) ShadowDialog.getLatestDialog();
        List<CharSequence> names = Arrays.asList(shadowOf(files).getItems());
        assertEquals(Arrays.asList("..", "plan.pdf"), names); // only the PDFs of the folder
        shadowOf(files).clickOnItem(names.indexOf("plan.pdf"));
        AppStart.idle();
        assertEquals(pdf.getAbsolutePath(), input.getValue().getPath());

        Thread.sleep(1100); // the form ignores a second tap within a second (wall clock) of the last one
        input.performClick();
        AppStart.idle();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("View", "Choose another", "Clear"), Arrays.asList(shadowOf(actions).getItems()));
        shadowOf(actions).clickOnItem(0);
        Intent view = AppStart.waitFor("the PDF opened", AppStart::nextStarted);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("plan.pdf", view.getData().getLastPathSegment());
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
