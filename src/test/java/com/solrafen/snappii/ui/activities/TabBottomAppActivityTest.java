package com.solrafen.snappii.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NavigationDivider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: every tab of the sample config, the side navigation, and back at a tab's first form. */
@RunWith(RobolectricTestRunner.class)
public class TabBottomAppActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void everyTabOfTheSampleConfigOpens() throws Exception {
        server = StandIn.start();
        AppStart.launch();
        List<String> failed = new ArrayList<>();
        for (Object item : SnappiiApplication.getConfig().getTabs()) {
            Control tab = (Control) item;
            if (tab instanceof NavigationDivider) {
                continue;
            }
            try {
                AppStart.openTab(tab.getControlId());
            } catch (Throwable e) {
                e.printStackTrace();
                failed.add(tab.getControlId() + " (" + tab.getName() + "): " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void sideNavigationListsTheTabsInADrawer() throws Exception {
        Path dir = folder.newFolder().toPath();
        Path data = Paths.get("stubs", "server-data");
        Files.copy(data.resolve("appinfo.json"), dir.resolve("appinfo.json"));
        String config = new String(Files.readAllBytes(data.resolve("config.json")), StandardCharsets.UTF_8);
        Files.write(dir.resolve("config.json"), config.replaceFirst("\"navigationType\": *0", "\"navigationType\": 1")
                .getBytes(StandardCharsets.UTF_8));
        server = StandIn.start(dir);
        TabBottomAppActivity main = AppStart.launch();

        assertEquals(View.GONE, main.findViewById(R.id.bottom_panel).getVisibility());
        ListView list = main.findViewById(R.id.side_navigation);
        assertEquals(SnappiiApplication.getConfig().getTabs().size(), list.getAdapter().getCount());
        // on a tab's first form the toolbar button opens the drawer (unlocked)
        assertEquals(main.getString(R.string.navigation_drawer_open),
                navigationButton(main.findViewById(R.id.toolbar)).getContentDescription().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) main.findViewById(R.id.main_content)).getDrawerLockMode(GravityCompat.START));

        shadowOf(list).performItemClick(1);
        AppStart.waitFor("the Media tab", () -> AppStart.isBuilt(AppStart.currentForm())
                && "tab-media".equals(AppStart.currentForm().getArguments().getString("controlId")));
        assertTrue(AppStart.texts(list.getChildAt(1)).contains("Media"));
    }

    @Test
    public void backOnATabsFirstFormExitsWhenPressedTwiceInTime() throws Exception {
        server = StandIn.start();
        TabBottomAppActivity main = AppStart.launch();

        main.onBackPressed();
        assertEquals("Press BACK again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }
}
