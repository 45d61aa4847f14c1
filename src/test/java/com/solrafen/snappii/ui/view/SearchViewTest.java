package com.solrafen.snappii.ui.view;

import android.app.DialogFragment;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.ui.fragments.AddReviewFragment;
import com.solrafen.snappii.ui.fragments.FormFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Nearby businesses: the search tab finds the stand-in's places near the user, a business shows its details and reviews. */
@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {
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
    public void searchListsNearbyBusinessesAndAReviewIsPosted() {
        AppStart.launch();
        atOffice();
        View search = AppStart.openTab("tab-search").getView().findViewWithTag("tab-search");
        ListView list = search.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Corner Coffee", "1 Main St"), find(search, list, "coffee"));
        assertEquals(Arrays.asList("Corner Coffee", "1 Main St", "Tool Depot", "20 Side Ave"), find(search, list, ""));

        // the business with its place details, and its one review
        FormFragment item = push(() -> list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0), "nearby-item");
        View details = item.getView().findViewWithTag("nearby-item");
        TextView count = details.findViewById(R.id.reviews_count);
        AppStart.waitFor("the review count", () -> "1".equals(count.getText().toString()));
        assertEquals(4f, ((RatingBar) details.findViewById(R.id.average_rating_bar)).getRating(), 0.01f);
        assertTrue(AppStart.texts(details).containsAll(Arrays.asList("Corner Coffee", "1 Main St")));
        assertEquals(View.VISIBLE, details.findViewById(R.id.nearby_item_call_btn).getVisibility());

        FormFragment reviews = push(() -> details.findViewById(R.id.reviews_layout).performClick(), "review-list");
        ReviewListView reviewList = (ReviewListView) reviews.getView().findViewWithTag("review-list");
        ListView reviewRows = (ListView) reviewList.getChildAt(1);
        AppStart.waitFor("the review", () -> reviewRows.getAdapter() != null && reviewRows.getAdapter().getCount() == 1);

        reviewList.getChildAt(0).performClick();
        AddReviewFragment dialog = AppStart.waitFor("the review dialog", () -> (AddReviewFragment) AppStart.current()
                .getFragmentManager().findFragmentByTag(AddReviewFragment.class.getName()));
        AppStart.idle();
        View form = dialog.getDialog().findViewById(R.id.review_text).getRootView();
        // a blank review is refused and the dialog stays
        form.findViewById(R.id.review_add_button).performClick();
        assertEquals("Save Review Error", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        ((RatingBar) form.findViewById(R.id.review_rating)).setRating(2);
        ((EditText) form.findViewById(R.id.review_text)).setText("Slow this morning.");
        form.findViewById(R.id.review_add_button).performClick();
        AppStart.waitFor("the new review listed", () -> reviewRows.getAdapter().getCount() == 2);
        assertTrue(AppStart.texts(reviewRows.getAdapter().getView(0, null, reviewRows)).contains("Slow this morning.")
                || AppStart.texts(reviewRows.getAdapter().getView(1, null, reviewRows)).contains("Slow this morning."));
        AppStart.idle();
        assertTrue(!dialog.isAdded() || !dialog.getDialog().isShowing());

        // back on the business, its rating counts the new review
        AppStart.current().onBackPressed();
        View back = AppStart.waitFor("the business again", () -> AppStart.currentForm().getView().findViewWithTag("nearby-item"));
        TextView backCount = back.findViewById(R.id.reviews_count);
        AppStart.waitFor("two reviews", () -> "2".equals(backCount.getText().toString()));
        assertEquals(3f, ((RatingBar) back.findViewById(R.id.average_rating_bar)).getRating(), 0.01f);
    }

    @Test
    public void nearbyTabsListTheServersCategoriesAndBusinesses() {
        AppStart.launch();
        ListView categories = (ListView) AppStart.openTab("tab-nearby").getView().findViewWithTag("tab-nearby");
        AppStart.waitFor("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
        assertEquals("Coffee", categories.getAdapter().getItem(0).toString());
        // a category lists its own businesses only
        FormFragment hardware = push(() -> categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1), "nearby-bisiness-list");
        ListView tools = (ListView) SYoutubeViewTest.find(hardware.getView().findViewWithTag("nearby-bisiness-list"), ListView.class);
        AppStart.waitFor("the category's businesses", () -> tools.getAdapter() != null);
        assertEquals(Arrays.asList("Tool Depot", "20 Side Ave"), AppStart.texts(tools));

        View coffee = AppStart.openTab("tab-coffee").getView().findViewWithTag("tab-coffee");
        ListView list = (ListView) SYoutubeViewTest.find(coffee, ListView.class);
        AppStart.waitFor("the businesses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        int corner = AppStart.texts(list.getAdapter().getView(0, null, list)).contains("Corner Coffee") ? 0 : 1;
        FormFragment item = push(() -> list.performItemClick(list.getAdapter().getView(corner, null, list), corner, corner), "nearby-item");
        View details = item.getView().findViewWithTag("nearby-item");
        AppStart.waitFor("the business", () -> AppStart.texts(details).containsAll(Arrays.asList("Corner Coffee", "Coffee and pastries", "1 Main St")));
        assertEquals(View.VISIBLE, details.findViewById(R.id.nearby_item_email_btn).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.nearby_item_browse_btn).getVisibility());
        assertTrue(AppStart.texts(details).containsAll(Arrays.asList("Call", "Send SMS", "Email", "Add to Contacts", "Share",
                "Add to Favorites", "Map & Directions")));
    }

    @Test
    public void coffeeNearbyButtonListsTheServersBusinesses() {
        AppStart.launch();
        atOffice();
        FormFragment buttons = AppStart.openTab("tab-buttons");
        FormFragment coffee = push(() -> AppStart.waitFor("the button", () -> SYoutubeViewTest.find(buttons.getView(), "btn-nearbynocat")).performClick(), "btn-nearbynocat");
        ListView list = (ListView) SYoutubeViewTest.find(coffee.getView().findViewWithTag("btn-nearbynocat"), ListView.class);
        AppStart.waitFor("the businesses", () -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Corner Coffee", "1 Main St", "Tool Depot", "20 Side Ave"), AppStart.texts(list));
    }

    /** The user's location, saved as the location settings screen does. */
    private static void atOffice() {
        Location office = new Location("saved");
        office.setLatitude(40.7130);
        office.setLongitude(-74.0050);
        SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        module.getAppPrefsProvider().getAppPrefs().setCurrentLocation(office);
        module.getLocationProvider().setUseCurrentLocation(false);
    }

    private static List<String> find(View search, ListView list, String text) {
        ((EditText) search.findViewById(R.id.txt_search)).setText(text);
        Object before = list.getAdapter();
        search.findViewById(R.id.btn_search).performClick();
        AppStart.waitFor("the businesses found", () -> list.getAdapter() != null && list.getAdapter() != before);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppStart.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static FormFragment push(Runnable click, String control) {
        FormFragment from = AppStart.currentForm();
        click.run();
        return AppStart.waitFor(control, () -> {
            FormFragment form = AppStart.currentForm();
            return form != from && form != null && form.getView().findViewWithTag(control) != null ? form : null;
        });
    }
}
