package com.solrafen.snappii.ui.view.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.view.MultiTab.MultiTabView;
import com.solrafen.snappii.ui.view.MultiTab.SlidingTabLayout;
import com.solrafen.snappii.ui.view.MultiplePageViewPager;
import com.solrafen.snappii.ui.view.SAddressInputView;
import com.solrafen.snappii.ui.view.SCardInputView;
import com.solrafen.snappii.ui.view.SEditTextView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.customListDialog.CustomListDialog;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.STableValueBase;
import com.solrafen.snappii.values.SValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;
import static testsupport.AppStart.find;

/** Job: fill a form from the app's start (the served config's Inspection tab), and its validation. */
@RunWith(RobolectricTestRunner.class)
public class FormViewTest {
    private static final int SUBMIT = 101; // FormFragment's standard menu items
    private static final int SAVE = 103;
    private static long lastTap;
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
    public void fillInspectionFormAndReadItsValue() {
        AppStart.launch();
        FormView form = formView();
        type(form, "ins-name", "Depot");

        AppStart.waitFor("the due date hidden while no date", () -> !((SView) view(form, "ins-due")).isVisible());
        view(form, "ins-date").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 1, 27);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        tap(view(form, "ins-status"));
        CustomListDialog choices = (CustomListDialog) AppStart.waitFor("the choices", ShadowDialog::getLatestDialog);
        pick(choices.getListView(), "Closed");
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        tap(view(form, "ins-site"));
        CustomListDialog sites = (CustomListDialog) AppStart.waitFor("the data source's choices",
                () -> ShadowDialog.getLatestDialog() != choices && ShadowDialog.getLatestDialog() instanceof CustomListDialog
                        ? ShadowDialog.getLatestDialog() : null);
        pick(sites.getListView(), "Office B");
        sites.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ImageView plus = (ImageView) last(view(form, "ins-count"), ImageView.class);
        plus.performClick();
        plus.performClick();
        type(form, "ins-price", "2.5");
        view(form, "ins-ok").performClick();
        view(form, "ins-priority-high").performClick();
        AppStart.idle();

        SFormValue value = form.getValue();
        AppStart.waitFor("the due date", () -> "03/05/2024".equals(text(value, "ins-due")));
        assertEquals("Depot", text(value, "ins-name"));
        assertEquals("02/27/2024", text(value, "ins-date"));
        assertEquals("Closed", text(value, "ins-status"));
        assertEquals("Office B", text(value, "ins-site"));
        assertEquals("2", text(value, "ins-count"));
        assertEquals("Yes", text(value, "ins-ok"));
        assertEquals("High", text(value, "ins-priority"));
        assertFalse(((SRadioInputValue) value.getValueByControlId("ins-priority-low")).isChecked());
        assertEquals("5", text(value, "ins-total"));
        assertEquals("Depot: 5", text(value, "ins-summary"));
        AppStart.waitFor("the count of the sites' rows", () -> "3".equals(text(value, "ins-sites")));
        assertEquals("3", ((TextView) last(view(form, "ins-sites"), TextView.class)).getText().toString());
        assertEquals("03/05/2024", ((TextView) last(view(form, "ins-due"), TextView.class)).getText().toString());
        assertTrue(((SView) view(form, "ins-due")).isVisible());
    }

    @Test
    public void resetRestoresTheDefaultsAndClearEmptiesTheInputs() {
        AppStart.launch();
        FormView form = formView();
        type(form, "ins-name", "Depot");
        ((ImageView) last(view(form, "ins-count"), ImageView.class)).performClick();
        view(form, "ins-priority-high").performClick();
        view(form, "ins-priority-high").performClick();
        AppStart.idle();
        assertEquals("High", text(form.getValue(), "ins-priority"));
        assertTrue(((CompoundButton) view(form, "ins-priority-high")).isChecked());

        tap(view(form, "ins-reset"));
        EditText name = (EditText) first(view(form, "ins-name"), EditText.class);
        AppStart.waitFor("the name emptied on screen", () -> name.getText().length() == 0);
        assertEquals("", text(form.getValue(), "ins-name"));
        assertEquals("Low", text(form.getValue(), "ins-priority"));
        assertTrue(((CompoundButton) view(form, "ins-priority-low")).isChecked());
        assertFalse(((CompoundButton) view(form, "ins-priority-high")).isChecked());

        type(form, "ins-name", "Depot");
        tap(view(form, "ins-clear"));
        AppStart.idle();
        assertEquals("", text(form.getValue(), "ins-name"));
        assertFalse(((CompoundButton) view(form, "ins-priority-low")).isChecked());
        assertTrue(form.getValue().getValueByControlId("ins-priority").isEmpty());
        assertEquals("requiredFieldIsEmpty", form.formValidate().getMessage());
    }

    @Test
    public void submittedTextIsOfferedAgainFromTheInputHistory() {
        AppStart.launch();
        FormView form = formView();
        SEditTextView name = (SEditTextView) view(form, "ins-name");
        assertTrue(name.getHistoryItems().isEmpty());
        type(form, "ins-name", "Depot 9");
        tap(view(form, "ins-submit"));
        AppStart.waitFor("the form cleared after the submit", () -> text(form.getValue(), "ins-name").isEmpty());
        assertEquals(Arrays.asList("Depot 9"), name.getHistoryItems());
    }

    @Test
    public void multiPageFormShowsSubmitOnLastPageAndValidationGoesBackToTheEmptyField() {
        AppStart.launch();
        AppStart.openTab("tab-buttons");
        tap(view(formView(), "btn-form"));
        AppStart.waitFor("the note form", () -> AppStart.currentForm() != null
                && "btn-form".equals(formView().getControlId()));
        FormView form = formView();
        MultiplePageViewPager pager = AppStart.waitFor("the pages", () -> (MultiplePageViewPager) first(form, MultiplePageViewPager.class));
        assertEquals(0, pager.getCurrentPage());
        assertNull(menu().findItem(SUBMIT));

        pager.setCurrentItem(1);
        AppStart.idle();
        type(form, "note-by", "Ann");
        MenuItem submit = menu().findItem(SUBMIT);
        assertEquals("Submit", submit.getTitle().toString());
        AppStart.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, submit);
        AlertDialog dialog = AppStart.waitFor("the validation message", () -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Please fill in all required fields", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(0, pager.getCurrentPage());
        assertEquals("Ann", text(form.getValue(), "note-by"));

        AppStart.current().onBackPressed();
        AppStart.waitFor("the buttons tab again", () -> AppStart.currentForm() != null
                && "tab-buttons".equals(formView().getControlId()));
    }

    @Test
    public void multiTabShowsThePageOfTheClickedTab() {
        AppStart.launch();
        AppStart.openTab("tab-media");
        MultiTabView tabs = (MultiTabView) view(formView(), "med-tabs");
        ViewPager pager = (ViewPager) first(tabs, ViewPager.class);
        ViewGroup strip = (ViewGroup) ((ViewGroup) first(tabs, SlidingTabLayout.class)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("Second", ((TextView) first(strip.getChildAt(1), TextView.class)).getText().toString());
        assertTrue(strip.getChildAt(0).isSelected());

        strip.getChildAt(1).performClick();
        AppStart.idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        assertNotNull(find(pager, "med-tab-2-label"));
    }

    @Test
    public void multilineEntryTakesTheLineSavedInItsForm() {
        AppStart.launch();
        AppStart.openTab("tab-media");
        View lines = view(formView(), "med-lines");
        tap(button(lines, "Add New"));
        AppStart.waitFor("the line form", () -> "med-lines".equals(formView().getControlId()));
        FormView lineForm = formView();
        type(lineForm, "line-text", "First line");
        MenuItem save = menu().findItem(SAVE);
        AppStart.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, save);
        AppStart.waitFor("the media tab again", () -> "tab-media".equals(formView().getControlId()));
        FormView media = formView();
        SValue value = AppStart.waitFor("the line in the form value", () -> {
            SValue v = media.getValue().getValueByControlId("med-lines");
            return v != null && !v.isEmpty() ? v : null;
        });
        assertEquals(1, ((STableValueBase) value).getRows().size());
        assertEquals("First line", ((STableValueBase) value).getRows().get(0).getValueByControlId("line-text").getTextValue());
        AppStart.waitFor("the line on screen", () -> hasText(view(media, "med-lines"), "First line"));
    }

    @Test
    public void tableInputTakesTheRowSavedInItsFormAndItsSumFollows() {
        AppStart.launch();
        AppStart.openTab("tab-media");
        ViewGroup table = (ViewGroup) view(formView(), "med-table");
        tap(table.getChildAt(0));
        AppStart.waitFor("the row form", () -> "med-table".equals(formView().getControlId()));
        type(formView(), "item-name", "Bolt");
        type(formView(), "item-price", "4");
        AppStart.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(SAVE));
        AppStart.waitFor("the media tab again", () -> "tab-media".equals(formView().getControlId()));
        FormView media = formView();
        STableValueBase rows = AppStart.waitFor("the row in the form value", () -> {
            SValue v = media.getValue().getValueByControlId("med-table");
            return v != null && !v.isEmpty() ? (STableValueBase) v : null;
        });
        assertEquals(1, rows.getRows().size());
        assertEquals("Bolt", rows.getRows().get(0).getValueByControlId("item-name").getTextValue());
        AppStart.waitFor("the items total", () -> "4".equals(text(media.getValue(), "med-items-total")));
        AppStart.waitFor("the row on screen", () -> hasText(view(media, "med-table"), "4, Bolt"));
    }

    @Test
    public void addressInputTakesTheFirstAddressAddedInItsList() {
        AppStart.launch();
        AppStart.openTab("tab-media");
        tap(view(formView(), "med-address"));
        AppStart.waitFor("the address list", () -> "med-address_address_list".equals(formView().getControlId()));
        tap(AppStart.waitFor("the Add button", () -> {
            View add = AppStart.current().findViewById(R.id.addToolbarButton);
            return add != null && add.isShown() ? add : null;
        }));
        AppStart.waitFor("the address form", () -> "med-address_add".equals(formView().getControlId()));
        type(formView(), "addr-line1", "1 Main St");
        type(formView(), "addr-city", "Springfield");
        type(formView(), "addr-zip", "12345");
        AppStart.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(SUBMIT));
        AppStart.waitFor("the address list again", () -> "med-address_address_list".equals(formView().getControlId()));
        RecyclerView list = AppStart.waitFor("the saved address", () -> {
            RecyclerView l = (RecyclerView) first(formView(), RecyclerView.class);
            return l != null && l.getChildCount() == 1 ? l : null;
        });
        tap(list.getChildAt(0));
        AppStart.waitFor("the media tab again", () -> "tab-media".equals(formView().getControlId()));
        SAddressInputView input = (SAddressInputView) view(formView(), "med-address");
        AppStart.waitFor("the address in the input", () -> input.getText().toString().contains("1 Main St"));
        assertEquals("Springfield", input.getValue().getAddress().getCity());
        assertEquals("12345", ((SAddressInputValue) formView().getValue().getValueByControlId("med-address")).getAddress().getZip());
    }

    @Test
    public void cardInputTakesTheCardSavedAtTheProcessor() {
        AppStart.launch();
        AppStart.openTab("tab-media");
        tap(view(formView(), "med-card"));
        AppStart.waitFor("the card list", () -> "med-card_card_list_container".equals(formView().getControlId()));
        tap(AppStart.waitFor("the Add button", () -> {
            View add = AppStart.current().findViewById(R.id.addToolbarButton);
            return add != null && add.isShown() ? add : null;
        }));
        AppStart.waitFor("the card form", () -> "med-card_card_list_add".equals(formView().getControlId()));
        type(formView(), "card-number", "4242 4242 4242 4242");
        type(formView(), "card-month", "12");
        type(formView(), "card-year", "2099");
        type(formView(), "card-cvc", "123");
        AppStart.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(SUBMIT));
        AppStart.waitFor("the card list again", () -> "med-card_card_list_container".equals(formView().getControlId()));
        RecyclerView list = AppStart.waitFor("the saved card", () -> {
            RecyclerView l = (RecyclerView) first(formView(), RecyclerView.class);
            return l != null && l.getChildCount() == 1 ? l : null;
        });
        tap(list.getChildAt(0));
        AppStart.waitFor("the media tab again", () -> "tab-media".equals(formView().getControlId()));
        SCardInputView input = (SCardInputView) view(formView(), "med-card");
        AppStart.waitFor("the card in the input", () -> "**** 4242".contentEquals(input.getText()));
        assertEquals("**** 4242", formView().getValue().getValueByControlId("med-card").getTextValue());
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View button(View root, String text) {
        for (View v : root.getTouchables()) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static Menu menu() {
        Activity activity = AppStart.current();
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    // --- helpers: the form on screen and its views ---

    static FormView formView() {
        return (FormView) first(AppStart.currentForm().getView(), FormView.class);
    }

    static View view(View root, String controlId) {
        return AppStart.waitFor("the view of " + controlId, () -> find(root, controlId));
    }

    static void type(View root, String controlId, String text) {
        ((EditText) first(view(root, controlId), EditText.class)).setText(text);
        AppStart.idle();
    }

    /** Clicks a button-like control; the app takes a button's click only a second after the last one (Utils). */
    static void tap(View view) {
        AppStart.waitFor("a second since the last click", () -> System.currentTimeMillis() - lastTap >= 1000);
        view.performClick();
        lastTap = System.currentTimeMillis();
    }

    static String text(SFormValue value, String controlId) {
        AppStart.idle();
        return value.getValueByControlId(controlId).getTextValue();
    }

    static void pick(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (first(row, TextView.class) != null && label.equals(((TextView) first(row, TextView.class)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View last(View view, Class<?> type) {
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = last(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return type.isInstance(view) ? view : null;
    }
}
