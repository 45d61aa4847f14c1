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

    static View find(View view, String controlId) {
        if (view instanceof SView && controlId.equals(((SView) view).getControlId())) {
            return view;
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
