package com.solrafen.snappii.ui.view.PDFForms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PdfScratch {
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

    static View find(View view, String id) {
        if (view instanceof com.solrafen.snappii.ui.view.SView && id.equals(((com.solrafen.snappii.ui.view.SView) view).getControlId())) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) view).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void button() {
        ShadowLog.stream = System.out;
        AppStart.launch();
        View tab = AppStart.openTab("tab-buttons").getView();
        View b = AppStart.waitFor("btn", () -> find(tab, "btn-pdfform"));
        System.out.println("SCR btn " + b);
        b.performClick();
        PdfViewer viewer = AppStart.waitFor("the PDF viewer", () -> AppStart.currentForm() == null ? null : (PdfViewer) PdfViewerTest.first(AppStart.currentForm().getView(), PdfViewer.class));
        WebView preload = AppStart.waitFor("the preload page", () -> { WebView w = (WebView) PdfViewerTest.first(viewer, WebView.class); return w != null && shadowOf(w).getLastLoadedUrl() != null ? w : null; });
        PreloadJsInterface pre = (PreloadJsInterface) shadowOf(preload).getJavascriptInterface("Android");
        System.out.println("SCR path " + pre.getPdfPath() + " form " + AppStart.currentForm().getArguments().getString("controlId"));
        AppStart.idle();
        System.out.println("SCR texts " + AppStart.texts(AppStart.current().getWindow().getDecorView()));
    }
}
