package com.solrafen.snappii.ui.activities;

import android.app.AlertDialog;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: launcher -> splash -> app loading -> main screen, and the loading errors the splash reports. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String CUSTOMIZED = "{\"version\":\"1\",\"iTunesVersion\":\"1.0\",\"customizedApp\":"
            + "{\"id\":1,\"owner\":false,\"active\":%s,\"expirationDate\":\"2099-01-01T00:00:00.0000000+0000\"}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void launcherOpensFirstTabOfServedConfig() throws Exception {
        server = StandIn.start();
        TabBottomAppActivity main = AppStart.launch();

        assertEquals("tab-form", AppStart.currentForm().getArguments().getString("controlId"));
        // the server's config (version 2, its processor URL), not the one in the assets (version 1)
        assertEquals("2", SnappiiApplication.getConfig().getAppVersion());
        assertEquals(server.url() + "processor", SnappiiApplication.getInstance().getProcessorUrl());
        assertEquals(Arrays.asList("Inspection", "Media", "Buttons", "Sites", "More"),
                AppStart.texts(main.findViewById(R.id.bottom_panel)));
        assertEquals("Inspection", main.getSupportActionBar().getTitle().toString());
        assertTrue(AppStart.texts(AppStart.currentForm().getView()).contains("Fill in and submit"));
    }

    @Test
    public void newerVersionInStoreStopsLoading() throws Exception {
        assertEquals(text(R.string.updateAvailableMessage),
                loadError("appinfo.json", "{\"version\":\"1\",\"iTunesVersion\":\"1.1\"}"));
    }

    @Test
    public void blockedCustomizedAppIsNotLoaded() throws Exception {
        assertEquals(text(R.string.invitedUserAccountExpired), loadError("appinfo.json", String.format(CUSTOMIZED, false)));
    }

    @Test
    public void noConfigFromAnyProvider() throws Exception {
        // a customized app has no config in the assets; the cache is empty and the server has none
        assertEquals("Config is null", loadError("appinfo.json", String.format(CUSTOMIZED, true)));
    }

    @Test
    public void serverErrorEndsInItsMessage() throws Exception {
        // the server knows no app with the installed app's id
        assertEquals("No app with id 1", loadError("config.json", "{\"appDbId\":99}"));
    }

    /** Starts the app against a stand-in serving the given file, and returns the message the splash shows. */
    private String loadError(String file, String content) throws Exception {
        Path dir = folder.newFolder().toPath();
        Files.write(dir.resolve(file), content.getBytes(StandardCharsets.UTF_8));
        server = StandIn.start(dir);
        AppStart.startFromLauncher();
        AlertDialog dialog = AppStart.waitFor("the error dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        assertTrue(AppStart.current() instanceof SplashActivity);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(int id) {
        return SnappiiApplication.getContext().getString(id);
    }
}
