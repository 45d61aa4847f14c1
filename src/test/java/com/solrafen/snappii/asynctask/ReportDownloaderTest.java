package com.solrafen.snappii.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SEditTextView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

/** Job: the report the server makes of a submission is downloaded, shared, listed under "Reports" and opened from there. */
@RunWith(RobolectricTestRunner.class)
public class ReportDownloaderTest {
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
    public void submissionReportIsKeptSharedAndOpenedFromTheReportsTab() throws Exception {
        AppStart.launch();
        View form = AppStart.currentForm().getView();
        ((SEditTextView) find(form, "ins-name")).setText("Depot 5");
        find(form, "ins-ok").performClick(); // "Passed" = Yes: the form shares its reports (byInputChoice)
        find(form, "ins-submit").performClick();

        Intent chooser = AppStart.waitFor("the report shared", AppStart::nextStarted);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        File[] reports = InternalStorageProvider.getInstance().getAppStorage().reports().get().listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName(), reports[0].getName().matches("tab-form \\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d\\.pdf"));
        String content = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content, content.startsWith("%PDF") && content.contains("(Name: Depot 5)"));
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);

        AppStart.openTab("tab-reports");
        SBaseListView list = AppStart.waitFor("the report listed", () -> {
            SBaseListView l = (SBaseListView) first(AppStart.currentForm().getView(), SBaseListView.class);
            RecyclerView rows = l == null ? null : (RecyclerView) first(l, RecyclerView.class);
            return rows != null && rows.getChildCount() == 1 ? l : null;
        });
        View row = ((RecyclerView) first(list, RecyclerView.class)).getChildAt(0);
        assertEquals(java.util.Arrays.asList(reports[0].getName()), AppStart.texts(row));
        row.performClick();
        Intent opened = AppStart.waitFor("the report opened", AppStart::nextStarted);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(shared, opened.getData());

        assertTrue(reports[0].delete()); // the local copy gone: the report is fetched again from its link
        row.performClick();
        Intent again = AppStart.waitFor("the report opened again", AppStart::nextStarted);
        assertEquals(shared, again.getData());
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.ISO_8859_1).contains("(Name: Depot 5)"));
    }

    @Test
    public void pdfButtonDownloadsItsDocumentAndOpensItInAPdfViewer() throws Exception {
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        AppStart.launch();
        View tab = AppStart.openTab("tab-buttons").getView();
        AppStart.waitFor("the PDF button", () -> find(tab, "btn-pdf")).performClick();

        Intent opened = AppStart.waitFor("the PDF opened", AppStart::nextStarted);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        File file = InternalStorageProvider.getInstance().getAppStorage().downloads()
                .newCachedFile(server.url() + "www/manual.pdf", "pdf", 2);
        assertEquals(file.getName(), opened.getData().getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void browserButtonInDownloadModeFetchesASpreadsheetAndOpensIt() throws Exception {
        server.stop();
        server = StandIn.start(dataWithSpreadsheetButton());
        AppStart.launch();
        View tab = AppStart.openTab("tab-buttons").getView();
        AppStart.waitFor("the web button", () -> find(tab, "btn-browser")).performClick();

        Intent opened = AppStart.waitFor("the spreadsheet opened", AppStart::nextStarted);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", opened.getType());
        File file = InternalStorageProvider.getInstance().getAppStorage().downloads()
                .newCachedFile(server.url() + "www/sheet.xlsx", "xlsx", 2);
        assertEquals(file.getName(), opened.getData().getLastPathSegment());
        assertEquals("PK sheet", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }

    /** The sample's data with the Buttons tab's web button in file download mode on www/sheet.xlsx. */
    private static Path dataWithSpreadsheetButton() throws Exception {
        Path dir = Files.createTempDirectory("xlsx"), sample = Paths.get("stubs/server-data");
        Files.writeString(dir.resolve("config.json"), Files.readString(sample.resolve("config.json")).replace(
                "\"controlId\": \"btn-browser\",", "\"controlId\": \"btn-browser\", \"enableFileDownload\": 1, "
                        + "\"url\": \"http://127.0.0.1:8080/www/sheet.xlsx\","));
        Files.copy(sample.resolve("appinfo.json"), dir.resolve("appinfo.json"));
        Files.copy(sample.resolve("data.json"), dir.resolve("data.json"));
        Files.copy(Paths.get("src/main/assets/localizations.json"), dir.resolve("localizations.json"));
        Files.createDirectory(dir.resolve("www"));
        Files.writeString(dir.resolve("www/sheet.xlsx"), "PK sheet");
        return dir;
    }

    /** The control's view; a button that opens a full-screen control (web, PDF form...) goes by that control's id. */
    static View find(View view, String controlId) {
        if (view instanceof SView) {
            Control control = SnappiiApplication.getConfig().getControlById(((SView) view).getControlId());
            Control wrapped = control == null ? null : control.getWrappedControl();
            if (controlId.equals(((SView) view).getControlId()) || wrapped != null && controlId.equals(wrapped.getControlId())) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), controlId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
