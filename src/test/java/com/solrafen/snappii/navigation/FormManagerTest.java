package com.solrafen.snappii.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.fragments.FormFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Navigation of the main screen through FormManager: tab bar, "More" list, forms pushed in a tab and back. */
@RunWith(RobolectricTestRunner.class)
public class FormManagerTest {
    private StandInServer server;
    private TabBottomAppActivity main;
    private FormManager formManager;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        main = AppStart.launch();
        formManager = SnappiiApplication.getFormManager();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void switchingTabsKeepsEachTabsForm() {
        EditText name = editText(AppStart.currentForm(), "ins-name");
        name.setText("North site");

        clickTab(1);
        FormFragment media = shown("tab-media");
        assertEquals("tab-media", formManager.getCurrentTab());
        assertNotEquals(null, media.getView().findViewWithTag("med-photo"));

        clickTab(0);
        assertEquals("North site", editText(shown("tab-form"), "ins-name").getText().toString());
    }

    @Test
    public void backClosesPushedFormAndTabReselectGoesToRoot() {
        clickTab(2);
        FormFragment buttons = shown("tab-buttons");
        buttons.getView().findViewWithTag("btn-form").performClick();
        AppStart.waitFor("the pushed form", () -> formManager.getCurrentTabSize() == 2 && AppStart.currentForm() != buttons
                && AppStart.isBuilt(AppStart.currentForm()));
        String pushed = AppStart.currentForm().getArguments().getString("controlId");
        assertNotEquals("tab-buttons", pushed);

        main.onBackPressed();
        shown("tab-buttons");
        assertEquals(1, formManager.getCurrentTabSize());

        shown("tab-buttons").getView().findViewWithTag("btn-form").performClick();
        AppStart.waitFor("the pushed form again", () -> formManager.getCurrentTabSize() == 2);
        clickTab(2);
        shown("tab-buttons");
        assertEquals(1, formManager.getCurrentTabSize());
    }

    @Test
    public void moreListOpensTheOtherTabs() {
        clickTab(4);
        FormFragment more = shown("more-tab-button");
        RecyclerView list = AppStart.waitFor("the more list", () -> findList(more.getView()));
        assertEquals(SnappiiApplication.getConfig().getTabs().size() - 4, list.getAdapter().getItemCount());
        View calendar = AppStart.waitFor("the Calendar row", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppStart.texts(list.getChildAt(i)).contains("Calendar")) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
        calendar.performClick();
        String calendarTab = tabId("Calendar");
        shown(calendarTab);
        assertEquals(calendarTab, formManager.getCurrentTab());
    }

    private void clickTab(int index) {
        ((ViewGroup) main.findViewById(R.id.bottom_panel)).getChildAt(index).performClick();
    }

    private static FormFragment shown(String controlId) {
        return AppStart.waitFor("the form " + controlId, () -> {
            FormFragment form = AppStart.currentForm();
            return AppStart.isBuilt(form) && controlId.equals(form.getArguments().getString("controlId")) ? form : null;
        });
    }

    /** The id of the tab button of that name (a tab of a full-screen control has an id of its own). */
    private static String tabId(String name) {
        for (Object tab : SnappiiApplication.getConfig().getTabs()) {
            if (name.equals(((Control) tab).getName())) {
                return ((Control) tab).getControlId();
            }
        }
        throw new AssertionError(name);
    }

    private static EditText editText(FormFragment form, String tag) {
        View view = form.getView().findViewWithTag(tag);
        return view instanceof EditText ? (EditText) view : findEdit(view);
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
