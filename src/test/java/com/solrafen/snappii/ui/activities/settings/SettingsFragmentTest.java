package com.solrafen.snappii.ui.activities.settings;

import static com.solrafen.snappii.submit.tasks.SendToLoginTaskTest.dialogMessage;
import static com.solrafen.snappii.submit.tasks.SendToLoginTaskTest.login;
import static com.solrafen.snappii.submit.tasks.SendToLoginTaskTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.submit.tasks.SendToLoginTaskTest;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** Jobs of the settings screen (opened from the main screen's menu): distance unit, profile update, account deletion, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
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
    public void theChosenDistanceUnitIsKept() {
        TabBottomAppActivity main = AppStart.launch();
        PreferenceFragment settings = openSettings(main);
        DistanceUnitPreference unit = (DistanceUnitPreference) settings.findPreference("pref_distance_unit");
        assertEquals("Kilometers/Meters", unit.getSummary());
        click(settings, unit);
        AlertDialog choice = shownDialog();
        shadowOf(choice).clickOnItem(Arrays.asList(unit.getEntryValues()).indexOf("Miles"));
        AppStart.idle();
        assertEquals("Miles", SnappiiApplication.getInstance().getDistanceUnits());

        AppStart.current().onBackPressed();
        AppStart.idle();
        unit = (DistanceUnitPreference) openSettings(main).findPreference("pref_distance_unit");
        assertEquals("Miles/Yards", unit.getSummary());
    }

    @Test
    public void savingASavedAddressModeWithNoAddressStoresNoLocation() {
        TabBottomAppActivity main = AppStart.launch();
        PreferenceFragment settings = openSettings(main);
        click(settings, settings.findPreference("pref_location"));
        Activity chooser = AppStart.waitFor("the location settings", () -> AppStart.current() instanceof LocationSettingsActivity ? AppStart.current() : null);
        ((CheckBox) chooser.findViewById(R.id.checkBox)).setChecked(false);
        shownDialog().cancel(); // the address dialog that an empty list opens
        chooser.findViewById(R.id.save_location_button).performClick();
        assertNull(SnappiiApplication.getInstance().getAppModule().getAppPrefsProvider().getAppPrefs().getCurrentLocation());
    }

    @Test
    public void theLoggedInUserUpdatesTheProfileAndDeletesTheAccount() {
        TabBottomAppActivity main = SendToLoginTaskTest.logIn(AppStart.launch());
        PreferenceFragment settings = openSettings(main);
        Preference user = settings.findPreference("pref_user_info");
        assertEquals("User name: Demo User", user.getSummary().toString());

        click(settings, settings.findPreference("pref_update_profile"));
        Dialog profile = ((DialogFragment) AppStart.current().getFragmentManager().findFragmentByTag("dialog")).getDialog();
        text(profile, R.id.txt_signup_username, "Demo Renamed");
        text(profile, R.id.txt_signup_password, "new-pw-1");
        text(profile, R.id.txt_signup_verify_password, "new-pw-2");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast()); // checked on the device
        text(profile, R.id.txt_signup_verify_password, "new-pw-1");
        text(profile, R.id.txt_current_password, "wrong");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("The current password is wrong", dialogMessage());
        text(profile, R.id.txt_current_password, "demo123");
        profile.findViewById(R.id.btn_save).performClick();
        AppStart.waitFor("the profile updated", () -> !profile.isShowing());
        assertEquals("Your profile was updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("User name: Demo Renamed", user.getSummary().toString());
        assertTrue(login(server, "demo@example.com", "new-pw-1").contains("\"name\":\"Demo Renamed\""));

        click(settings, settings.findPreference("pref_delete_account_profile"));
        AlertDialog confirm = shownDialog();
        assertEquals("Do you really want to delete account?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the user logged out", () -> SnappiiApplication.getInstance().getUserInfo().isAnonymous());
        AppStart.idle();
        assertEquals("Log in", user.getTitle().toString());
        assertFalse(settings.findPreference("pref_update_profile").isEnabled());
        assertEquals("{\"error\":{\"code\":3,\"message\":\"Invalid email or password\"}}", login(server, "demo@example.com", "new-pw-1"));
    }

    @Test
    public void loggingOutFromTheUserInfoRowDisablesDeleteAccount() {
        TabBottomAppActivity main = SendToLoginTaskTest.logIn(AppStart.launch());
        PreferenceFragment settings = openSettings(main);
        Preference deleteAccount = settings.findPreference("pref_delete_account_profile");
        assertTrue(deleteAccount.isEnabled());
        click(settings, settings.findPreference("pref_user_info"));
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Do you want to log out? Yes
        AppStart.waitFor("the user logged out", () -> SnappiiApplication.getInstance().getUserInfo().isAnonymous());
        AppStart.idle();
        assertFalse(deleteAccount.isEnabled());
    }

    private static PreferenceFragment openSettings(Activity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_settings, 0));
        return AppStart.waitFor("the settings", () -> AppStart.current() instanceof SettingsActivity
                ? (PreferenceFragment) AppStart.current().getFragmentManager().findFragmentByTag("settingsFragment") : null);
    }

    /** Clicks a preference's row in the settings list. */
    private static void click(PreferenceFragment settings, Preference preference) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppStart.idle();
                return;
            }
        }
        throw new AssertionError("not in the settings list: " + preference.getKey());
    }

    private static void text(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
