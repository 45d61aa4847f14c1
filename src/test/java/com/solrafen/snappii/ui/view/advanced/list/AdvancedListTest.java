package com.solrafen.snappii.ui.view.advanced.list;

import android.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.view.SEditTextView;
import com.solrafen.snappii.ui.view.STextInputView;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.snappii.ui.view.styled.SystemButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static com.solrafen.snappii.ui.view.advanced.list.ListScreens.*;
import static org.junit.Assert.assertEquals;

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
}
