package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;

import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.ui.view.MapLocationView;
import com.solrafen.snappii.ui.view.SEditTextView;
import com.solrafen.snappii.ui.view.SAddToFavoritesButtonView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.StatesSupporting;
import com.solrafen.snappii.ui.view.advanced.list.ListScreens;
import com.solrafen.snappii.ui.view.customListDialog.CustomListDialog;
import com.solrafen.snappii.values.SLocationValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

/** The buttons of the served config (Buttons tab, Inspection form, the Sites record) do what their controls describe. */
@RunWith(RobolectricTestRunner.class)
public class SButtonActionFactoryTest {
    private StandInServer server;
    private long lastPress;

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
    public void buttonsTabStartsIntentsCalculatesNavigatesAndOpensTheBrowser() {
        AppStart.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        View tab = AppStart.openTab("tab-buttons").getView();

        AppStart.waitFor("the buttons", () -> find(tab, "btn-call"));
        Intent call = press(tab, "btn-call");
        assertEquals(Intent.ACTION_DIAL + " tel:5550100", call.getAction() + " " + call.getDataString());
        Intent sms = press(tab, "btn-sms");
        assertEquals(Intent.ACTION_SENDTO + " smsto:5550100 Hello", sms.getAction() + " " + sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        Intent email = press(tab, "btn-email");
        assertEquals("mailto:office@example.com Hello", email.getDataString() + " " + email.getStringExtra(Intent.EXTRA_TEXT));
        Intent share = press(tab, "btn-share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822 Report See the report", shared.getType() + " " + shared.getStringExtra(Intent.EXTRA_SUBJECT)
                + " " + shared.getStringExtra(Intent.EXTRA_TEXT));
        Intent contact = press(tab, "btn-contact");
        assertEquals(Intent.ACTION_INSERT + " " + ContactsContract.Contacts.CONTENT_TYPE, contact.getAction() + " " + contact.getType());
        Intent pick = press(tab, "btn-selectcontact");
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        SEditTextView total = (SEditTextView) find(tab, "btn-calc-total");
        ((SEditTextView) find(tab, "btn-contact-email")).setText("a@b.cd");
        AppStart.idle();
        assertEquals("0", total.getText().toString()); // LEN(<ContactEmail>), calculated when the button is pressed
        assertNull(press(tab, "btn-calculate"));
        AppStart.waitFor("the total the button calculates", () -> "6".equals(total.getText().toString()));
        ((SEditTextView) find(tab, "btn-contact-email")).setText("a@b.cdef");
        assertNull(press(((ViewGroup) find(tab, "btn-select")).getChildAt(0), "btn-select")); // the button in its progress wrapper
        AppStart.waitFor("the total that Fill computes", () -> "8".equals(total.getText().toString()));
        Intent tweet = press(tab, "btn-twitter");
        assertEquals("https://twitter.com/intent/tweet?text=Hello", tweet.getDataString());
        Intent post = press(tab, "btn-facebook");
        assertEquals("Hello", post.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        assertNull(press(tab, "btn-navigate"));
        AppStart.waitFor("the Inspection tab", () -> "tab-form".equals(shownControlId()));
        View again = AppStart.openTab("tab-buttons").getView();
        String browser = AppStart.waitFor("the buttons", () -> find(again, "btn-browser")).getControlId();
        assertNull(press(again, browser));
        AppStart.waitFor("the browser screen", () -> browser.equals(shownControlId()));
    }

    @Test
    public void directionsButtonRoutesToThePickedLocation() {
        AppStart.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View tab = AppStart.openTab("tab-buttons").getView();
        ((View) AppStart.waitFor("the location input", () -> find(tab, "btn-location"))).performClick();
        Intent picker = AppStart.waitFor("the map picker", AppStart::nextStarted);
        lastPress = System.currentTimeMillis();
        // the map picker's answer (LocationInActivity's result)
        AppStart.answer(picker, Activity.RESULT_OK, new Intent().putExtra("latitude", 40.75).putExtra("longitude", -73.99)
                .putExtra("address", "").putExtra("mapType", 1).putExtra("file", ""));
        Intent route = press(tab, "btn-directions");
        assertEquals(Intent.ACTION_VIEW + " https://maps.google.com/maps?daddr=40.75%2C-73.99", route.getAction() + " " + route.getDataString());
    }

    @Test
    public void resetAndClearButtonsEmptyTheForm() {
        AppStart.launch();
        View form = AppStart.currentForm().getView();
        SEditTextView name = (SEditTextView) find(form, "ins-name");
        name.setText("Depot");
        assertNull(press(form, "ins-reset"));
        AppStart.waitFor("the form reset", () -> name.getText().toString().isEmpty());
        name.setText("Depot");
        assertNull(press(form, "ins-clear"));
        AppStart.waitFor("the form cleared", () -> name.getText().toString().isEmpty());
    }

    @Test
    public void offlineButtonKeepsTheRowsAndSwitchesOfflineAndBack() throws Exception {
        AppStart.launch();
        // a row that only a select made after the app's start can know
        DataSourceManager.getInstance().add(1, Collections.singletonMap("name", "Kiosk K"));
        View tab = AppStart.openTab("tab-buttons").getView();
        // the wrapper shows its progress over the button, which takes the tap
        ViewGroup button = (ViewGroup) AppStart.waitFor("the buttons", () -> find(tab, "btn-preload"));
        button.getChildAt(0).performClick();
        assertEquals("Your app is working in offline mode", AppStart.waitFor("offline mode", () -> message()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        server.stop();
        try {
            View form = AppStart.openTab("tab-form").getView();
            press(form, "ins-site");
            CustomListDialog sites = AppStart.waitFor("the site choices", () -> ShadowDialog.getLatestDialog() instanceof CustomListDialog
                    ? (CustomListDialog) ShadowDialog.getLatestDialog() : null);
            assertTrue(AppStart.texts(sites.getListView()).toString(), AppStart.texts(sites.getListView()).containsAll(Arrays.asList("Kiosk K", "Warehouse A")));
            sites.dismiss();
            View list = AppStart.openTab(tabButtonOf("tab-list")).getView();
            AppStart.waitFor("the copied rows listed", () -> findRecycler(list) != null && AppStart.texts(findRecycler(list)).contains("Kiosk K"));
            View again = AppStart.openTab("tab-buttons").getView();
            ((ViewGroup) find(again, "btn-preload")).getChildAt(0).performClick();
            assertEquals("Your app is working in online mode", AppStart.waitFor("online mode", () -> message()));
        } finally {
            if (DataPreloadManager.getInstance().isOffline()) {
                DataPreloadManager.getInstance().changeOfflineState();
            }
        }
    }

    /** The message of the latest alert dialog shown, once it shows. */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void buttonsOfARecordShowItsRouteAndPutItInTheCart() {
        openFirstSite("sites-directions");
        Intent route = press(AppStart.currentForm().getView(), "sites-directions");
        assertEquals(Intent.ACTION_VIEW + " https://maps.google.com/maps?daddr=40.7128%2C-74.006",
                route.getAction() + " " + route.getDataString());

        press(AppStart.currentForm().getView(), "sites-addtocart");
        AppStart.waitFor("the item in the cart", () -> "Warehouse A 120 1".equals(cart()));
        press(AppStart.currentForm().getView(), "sites-addtocart");
        AppStart.waitFor("one more of it", () -> "Warehouse A 120 2".equals(cart()));
    }

    @Test
    public void mapButtonOfARecordPinsItsLocation() {
        openFirstSite("sites-map");
        press(AppStart.currentForm().getView(), "sites-map");
        // the pin's place and text, which the map shows once it is ready (the Google map never gets ready here)
        MapLocationView map = AppStart.waitFor("the map", () -> AppStart.currentForm() == null ? null
                : ListScreens.find(AppStart.currentForm().getView(), MapLocationView.class));
        SLocationValue pin = AppStart.waitFor("the record's location", () -> map.getValue()).getData().get(0);
        assertEquals("40.7128 -74.006 Warehouse A", pin.getLatitude() + " " + pin.getLongitude() + " " + pin.getDescription());
    }

    @Test
    public void favoriteButtonOfARecordPutsItInTheFavorites() {
        SAddToFavoritesButtonView button = (SAddToFavoritesButtonView) openFirstSite("sites-favorite");
        String key = SnappiiApplication.getFormManager().getCurrentValue().getDatasourceItem().getPrimaryKey();
        button.getChildAt(0).performClick(); // the wrapper hands its click listener to the button inside
        AppStart.waitFor("the record in the favorites", () -> ("[Warehouse A Copy 1 " + key + "]").equals(favorites()));
        AppStart.waitFor("the button offering removal", () -> button.getButtonState() == StatesSupporting.ButtonState.NEGATIVE);
        assertTrue(AppStart.texts(button).contains("Remove favorite"));
    }

    /** The favorites (local favorites data source -7) as the list would show them: name, mode, parent data source, key. */
    private static String favorites() {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(-7);
        try {
            List<String> rows = new ArrayList<>();
            for (DatasourceItem item : DataSourceManager.getInstance().selectSync(query).getItems()) {
                Map<String, String> row = item.getRawValues();
                rows.add(row.get("name") + " " + row.get("favoritesMode") + " " + row.get("parentDataSourceId") + " " + row.get("referencePrimaryKey"));
            }
            return rows.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The shopping cart's (local data source -2) one row: name, price, quantity; its item id is the record's key. */
    private static String cart() {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(-2);
        try {
            List<DatasourceItem> items = DataSourceManager.getInstance().selectSync(query).getItems();
            if (items.size() != 1) {
                return null;
            }
            Map<String, String> row = items.get(0).getRawValues();
            assertEquals(SnappiiApplication.getFormManager().getCurrentValue().getDatasourceItem().getPrimaryKey(), row.get("itemId"));
            return row.get("name") + " " + row.get("price") + " " + row.get("quantity");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String wrapped(String controlId) {
        Control control = controlId == null ? null : SnappiiApplication.getConfig().getControlById(controlId);
        return control == null || control.getWrappedControl() == null ? null : control.getWrappedControl().getControlId();
    }

    /** The id of the bar entry that shows a full-screen tab control. */
    private static String tabButtonOf(String controlId) {
        for (Object tab : SnappiiApplication.getConfig().getTabs()) {
            Control wrapped = ((Control) tab).getWrappedControl();
            if (wrapped != null && controlId.equals(wrapped.getControlId())) {
                return ((Control) tab).getControlId();
            }
        }
        throw new AssertionError("no tab shows " + controlId);
    }

    /** Launches the app, opens the first row of the Sites list and returns the view of a control of its form. */
    private static View openFirstSite(String controlId) {
        AppStart.launch();
        View list = AppStart.openTab(tabButtonOf("tab-list")).getView();
        RecyclerView rows = AppStart.waitFor("the rows", () -> {
            RecyclerView r = findRecycler(list);
            return r != null && r.getChildCount() > 0 ? r : null;
        });
        rows.getChildAt(0).performClick();
        return (View) AppStart.waitFor("the detail", () -> AppStart.currentForm() == null ? null : find(AppStart.currentForm().getView(), controlId));
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shownControlId() {
        return AppStart.currentForm() == null ? null : AppStart.currentForm().getArguments().getString("controlId");
    }

    /** Presses the button once the factory takes a new click (one a second), and returns the intent it started. */
    private Intent press(View tab, String controlId) {
        AppStart.waitFor("the next click to count", () -> System.currentTimeMillis() - lastPress > 1100);
        ((View) find(tab, controlId)).performClick();
        lastPress = System.currentTimeMillis();
        return AppStart.nextStarted();
    }

    /** The button view of a control, or of the plain button that wraps it. */
    private static SView find(View view, String controlId) {
        if (view instanceof SView && (controlId.equals(((SView) view).getControlId()) || controlId.equals(wrapped(((SView) view).getControlId())))) {
            return (SView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SView found = find(((ViewGroup) view).getChildAt(i), controlId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
