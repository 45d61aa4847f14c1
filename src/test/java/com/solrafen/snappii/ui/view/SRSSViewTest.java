package com.solrafen.snappii.ui.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.fragments.FormFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SRSSViewTest {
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
    public void rssTabListsTheFeedsItemsAndOpensThemAsTextOrAsTheirLink() {
        AppStart.launch();
        View rss = AppStart.openTab("tab-rss").getView().findViewWithTag("tab-rss");
        ListView list = rss.findViewById(R.id.rss_list);
        AppStart.waitFor("the feed's items", () -> list.getAdapter().getCount() == 3);
        assertEquals("Reports as PDF and Excel", AppStart.texts(list.getAdapter().getView(0, null, list)).get(0));
        assertEquals("New inspection checklist", AppStart.texts(list.getAdapter().getView(1, null, list)).get(0));
        // the CDATA description is HTML: shown as its text
        assertEquals("The checklist has a photo field now.", AppStart.texts(list.getAdapter().getView(1, null, list)).get(2));

        // an item without a link opens as text
        FormFragment item = click(list, 2, "rss-item-control");
        assertEquals(Arrays.asList("Office closed on Friday", "The office is closed this Friday; submissions are kept and sent later."),
                without(AppStart.texts(item.getView().findViewWithTag("rss-item-control")), 1));
        AppStart.current().onBackPressed();
        ListView again = AppStart.waitFor("the list again", () -> {
            View v = AppStart.currentForm().getView().findViewWithTag("tab-rss");
            return v != null ? (ListView) v.findViewById(R.id.rss_list) : null;
        });
        AppStart.waitFor("the feed's items", () -> again.getAdapter().getCount() == 3);

        // one with a link opens its page
        FormFragment page = click(again, 0, "web-item");
        WebView web = (WebView) ((SWebView) page.getView().findViewWithTag("web-item")).getChildAt(0);
        assertEquals(server.url() + "www/help.html#reports", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aFeedThatCantBeLoadedShowsTheErrorText() {
        AppStart.launch();
        server.stop();
        View rss = AppStart.openTab("tab-rss").getView().findViewWithTag("tab-rss");
        View empty = rss.findViewById(R.id.empty_text);
        AppStart.waitFor("the error text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rss.findViewById(R.id.rss_list).getVisibility());
        assertTrue(AppStart.texts(rss).contains("The feed could not be loaded"));
    }

    private static FormFragment click(ListView list, int position, String itemControl) {
        FormFragment list_form = AppStart.currentForm();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return AppStart.waitFor(itemControl, () -> {
            FormFragment form = AppStart.currentForm();
            return form != list_form && form != null && form.getView().findViewWithTag(itemControl) != null ? form : null;
        });
    }

    private static java.util.List<String> without(java.util.List<String> texts, int index) {
        texts.remove(index); // the publication date (local time)
        return texts;
    }
}
