package com.solrafen.snappii.ui.view.advanced.list;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.view.SEditTextView;
import com.solrafen.snappii.ui.view.STextInputView;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedGalleryGrid;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.snappii.ui.view.advanced.list.view.SShoppingCartView;
import com.solrafen.snappii.ui.view.advanced.map.AdvancedMapView;
import com.solrafen.snappii.ui.view.advanced.map.SMapView;
import com.solrafen.snappii.ui.view.styled.SystemButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static com.solrafen.snappii.ui.view.advanced.list.ListScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdvancedListTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppStart.launch();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void listTabShowsSearchesAndSortsRows() {
        SBaseListView list = openList("tab-list", SBaseListView.class, 3);
        assertEquals(Arrays.asList("Warehouse A", "Office B", "Store C"), rows(list));

        SEditTextView search = list.findViewById(R.id.simpleSearchInput);
        search.setText("Office");
        list.findViewById(R.id.simpleSearchButton).performClick();
        AppStart.waitFor("the found row", () -> rows(list).equals(Arrays.asList("Office B")));
        search.setText("");
        AppStart.waitFor("all rows again", () -> rows(list).size() == 3);

        list.findViewById(R.id.sortToolbarButton).performClick();
        AppStart.idle();
        DialogFragment dialog = (DialogFragment) AppStart.current().getFragmentManager().findFragmentByTag("dialog");
        ListView options = dialog.getView().findViewById(R.id.list);
        for (int i = 0; i < options.getChildCount(); i++) {
            CheckBox field = options.getChildAt(i).findViewById(R.id.sort_item_field);
            if ("Price".contentEquals(field.getText())) {
                field.performClick();
            }
        }
        dialog.getView().findViewById(R.id.sort_button).performClick();
        AppStart.waitFor("rows by price", () -> rows(list).equals(Arrays.asList("Store C", "Office B", "Warehouse A")));
    }

    @Test
    public void mapTabShowsThePinsPopupAndListsTheSites() {
        FormFragment form = AppStart.openTab(tabOf("tab-map"));
        AdvancedMapView map = AppStart.waitFor("the map", () -> find(form.getView(), AdvancedMapView.class));
        AppStart.idle(); // its location check (Play services' settings) is answered: no crash
        assertTrue(map.isAttachedToWindow());
        assertNotNull(find(map, SMapView.class));
        assertNotNull(AppStart.find(map, "sites-pin-name"));
        assertNotNull(AppStart.find(map, "sites-pin-status"));

        map.findViewById(R.id.list_button).performClick();
        SBaseListView list = AppStart.waitFor("the map's list", () -> find(AppStart.currentForm().getView(), SBaseListView.class));
        AppStart.waitFor("its rows", () -> rows(list).equals(Arrays.asList("Warehouse A", "Office B", "Store C")));
        assertEquals(Arrays.asList("Office B", "Closed"), texts(row(list, 1)));
    }

    @Test
    public void galleryTabShowsTheRows() {
        SAdvancedGalleryGrid gallery = openList("tab-gallery", SAdvancedGalleryGrid.class, 3);
        assertEquals(Arrays.asList("Warehouse A", "Office B", "Store C"), rows(gallery));
    }

    @Test
    public void reportListOpensTheReportsFile() throws Exception {
        Map<String, String> report = new HashMap<>(); // as a submission's report is saved (ReportSaver)
        report.put("reportName", "Inspection.pdf");
        report.put("reportUrl", SnappiiApplication.getServerUrl() + "www/manual.pdf");
        report.put("isComplete", "true");
        assertTrue(DataSourceManager.getInstance().add(-1, report).isSuccess());
        SBaseListView list = openList("tab-reports", SBaseListView.class, 1);
        assertEquals(Arrays.asList("Inspection.pdf"), rows(list));
        row(list, 0).performClick();
        Intent viewer = AppStart.waitFor("the report's viewer", AppStart::nextStarted);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        String name = viewer.getData().getLastPathSegment();
        try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getDataDir().toPath())) {
            Path file = files.filter(f -> f.getFileName().toString().equals(name)).findFirst().get();
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/www/manual.pdf")), Files.readAllBytes(file));
        }
    }

    @Test
    public void itemOpensDetailAndEditSavesBack() {
        SBaseListView list = openList("tab-list", SBaseListView.class, 3);
        row(list, 0).performClick();
        formShowing("Warehouse A", "120");
        AppStart.current().onBackPressed();
        SBaseListView shown = AppStart.waitFor("the list again", () -> find(AppStart.currentForm().getView(), SBaseListView.class));
        AppStart.waitFor("its rows", () -> rows(shown).size() == 3);

        shown.findViewById(R.id.editToolbarButton).performClick();
        AppStart.idle();
        find(row(shown, 1), SystemButton.class).performClick();
        STextInputView name = all(formShowing("Office B", "Closed", "80").getView(), STextInputView.class).get(0);
        assertEquals("Office B", name.getText().toString());
        name.setText("Office B2");
        menu("Save");
        SBaseListView after = AppStart.waitFor("the list again", () -> find(AppStart.currentForm().getView(), SBaseListView.class));
        AppStart.waitFor("the saved row", () -> rows(after).equals(Arrays.asList("Warehouse A", "Office B2", "Store C")));
    }

    private static long lastTap;

    private static void addToCart() {
        // the form's buttons drop a tap within a second of the last (SButtonActionFactory)
        AppStart.waitFor("a second since the last tap", () -> System.currentTimeMillis() - lastTap > 1100);
        int before = ShadowToast.shownToastCount();
        tap("Add to cart");
        lastTap = System.currentTimeMillis();
        AppStart.waitFor("the item added", () -> ShadowToast.shownToastCount() > before);
        assertEquals("The item has been added to the cart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToCartFillsTheCartWithItsSubtotal() {
        SBaseListView list = openList("tab-list", SBaseListView.class, 3);
        row(list, 0).performClick();
        formShowing("Warehouse A", "120");
        addToCart();
        addToCart();
        AppStart.current().onBackPressed();
        SBaseListView shown = AppStart.waitFor("the list again", () -> find(AppStart.currentForm().getView(), SBaseListView.class));
        AppStart.waitFor("its rows", () -> rows(shown).size() == 3);
        row(shown, 2).performClick();
        formShowing("Store C", "45.5");
        addToCart();

        AppStart.openTab(tabOf("tab-buttons"));
        tap("Cart");
        SShoppingCartView cart = AppStart.waitFor("the cart", () -> find(AppStart.currentForm().getView(), SShoppingCartView.class));
        AppStart.waitFor("its rows", () -> rows(cart).equals(Arrays.asList("Warehouse A", "Store C")));
        TextView subtotal = cart.findViewById(R.id.subtotalPrice);
        AppStart.waitFor("the subtotal 2 x 120 + 45.5", () -> subtotal.getText().toString().endsWith("285.50"));
    }
}
