package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.fragments.FormFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video button shows the YouTube player (a library's WebView page: a renderer, not run here) in the main form's
 * fragment; the test plays the network coming up and the player page's ready call, as the device and the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class SYoutubeViewTest {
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
    public void videoButtonLoadsTheConfiguredVideoWhenThePlayerIsReady() throws Exception {
        AppStart.launch();
        FormFragment buttons = AppStart.openTab("tab-buttons");
        AppStart.waitFor("the video button", () -> find(buttons.getView(), "btn-video")).performClick();
        FormFragment form = AppStart.waitFor("the video form", () -> AppStart.currentForm() != buttons
                && AppStart.isBuilt(AppStart.currentForm()) ? AppStart.currentForm() : null);
        View video = form.getView().findViewWithTag("btn-video");
        assertNotNull(form.getChildFragmentManager().findFragmentByTag("btn-video"));

        ConnectivityManager connectivity = (ConnectivityManager) video.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        AppStart.idle();
        ShadowWebView player = shadowOf((WebView) find(video, WebView.class));
        Object page = player.getJavascriptInterface("YouTubePlayerBridge");
        page.getClass().getMethod("sendReady").invoke(page);
        AppStart.idle();
        assertEquals("javascript:loadVideo('dQw4w9WgXcQ',0.0)", player.getLastLoadedUrl());
    }

    /** The view of a control (also of a button the config wraps under another id), or the first view of a class. */
    static View find(View view, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(view) : view instanceof SView && (what.equals(((SView) view).getControlId())
                || what.equals(wrapped(((SView) view).getControlId())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String wrapped(String controlId) {
        Control control = controlId == null ? null : SnappiiApplication.getConfig().getControlById(controlId);
        return control == null || control.getWrappedControl() == null ? null : control.getWrappedControl().getControlId();
    }
}
