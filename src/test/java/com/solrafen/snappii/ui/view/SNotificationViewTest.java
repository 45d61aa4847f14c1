package com.solrafen.snappii.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.values.SDealValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;

/** Deals: the list of the stand-in's deals, unread for the signed-in user until one is opened. */
@RunWith(RobolectricTestRunner.class)
public class SNotificationViewTest {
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
    public void dealsAreListedAndOneOpenedIsMarkedRead() {
        AppStart.launch();
        SCommunityViewTest.logIn();
        RecyclerView list = deals();
        assertEquals(Arrays.asList("New report format", "Spring sale"), column(list, R.id.text_view_title));
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), dots(list));

        FormFragment from = AppStart.currentForm();
        list.getChildAt(1).performClick();
        View deal = AppStart.waitFor("the deal", () -> AppStart.currentForm() != from ? AppStart.currentForm().getView().findViewWithTag("notification-item") : null);
        assertEquals("10% off all inspections booked this month.", ((TextView) deal.findViewById(R.id.txt_notification_text)).getText().toString());
        AppStart.waitFor("the deal read on the server", () -> !unread("Spring sale"));

        AppStart.current().onBackPressed();
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), dots(deals()));
    }

    @Test
    public void withoutSigningInNoDealIsShownUnread() {
        AppStart.launch();
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE), dots(deals()));
    }

    private static RecyclerView deals() {
        View view = AppStart.waitFor("the deals tab", () -> {
            FormFragment form = AppStart.currentForm();
            return form != null && form.getView().findViewWithTag("tab-deals") != null ? form.getView().findViewWithTag("tab-deals")
                    : AppStart.openTab("tab-deals").getView().findViewWithTag("tab-deals");
        });
        RecyclerView list = view.findViewById(R.id.notification_list);
        AppStart.waitFor("the deals listed", () -> list.getChildCount() == 2);
        return list;
    }

    private static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<Integer> dots(RecyclerView list) {
        List<Integer> dots = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            dots.add(list.getChildAt(i).findViewById(R.id.unread_dot).getVisibility());
        }
        return dots;
    }

    /** Whether the server still lists the deal as unread for the user (asked as the deals view asks). */
    private static boolean unread(String title) {
        List<SDealValue> deals = new ArrayList<>();
        NewSnappiiRequestor.getSharedInstance().getNotifications(0, new BaseAsyncHandler<List>() {
            @Override
            public void onSuccess(List list) {
                deals.addAll(list);
            }
        });
        AppStart.waitFor("the deals", () -> !deals.isEmpty());
        return deals.stream().anyMatch(d -> title.equals(d.getTitle()) && d.isUnread());
    }
}
