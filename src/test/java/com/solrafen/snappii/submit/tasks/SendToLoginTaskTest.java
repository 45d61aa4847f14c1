package com.solrafen.snappii.submit.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.view.SEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

/** Jobs: sign up, log out and log in through the config's sign-up/login forms and buttons, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SendToLoginTaskTest {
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
    public void signUpRegistersTheUserAtTheServerAndLogOutForgetsIt() {
        TabBottomAppActivity main = AppStart.launch();
        AppStart.openTab("tab-buttons").getView().findViewWithTag("btn-signup").performClick();
        FormFragment form = AppStart.waitFor("the sign-up form", () -> formOf("tab-signup"));
        // the server refuses an e-mail it knows, with its own message
        fill(form, "signup-name", "Ann Lee", "signup-email", "demo@example.com", "signup-password", "pw-ann-1");
        submit(main);
        assertEquals("A user with this email already exists", dialogMessage());
        assertTrue(SnappiiApplication.getInstance().getUserInfo().isAnonymous());

        fill(form, "signup-email", "ann@example.com");
        submit(main);
        AppStart.waitFor("the success message", () -> "Your registration is successful.".equals(ShadowToast.getTextOfLatestToast()));
        TabBottomAppActivity reloaded = reloaded(main); // another user: the app loads again for it
        UserLoginInfo user = SnappiiApplication.getInstance().getUserInfo();
        assertEquals("Ann Lee", user.getName());
        assertTrue(login(server, "ann@example.com", "pw-ann-1").contains("\"id\":" + user.getID() + ","));

        AppStart.openTab("tab-buttons").getView().findViewWithTag("btn-logout").performClick();
        AlertDialog confirm = shownDialog();
        assertEquals("Do you want to log out?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        reloaded(reloaded);
        assertTrue(SnappiiApplication.getInstance().getUserInfo().isAnonymous());
    }

    @Test
    public void loginWithAWrongPasswordIsRefusedWithTheServersMessageAndWithTheRightOneLogsIn() {
        TabBottomAppActivity main = AppStart.launch();
        FormFragment form = AppStart.openTab("tab-login");
        fill(form, "login-email", "demo@example.com", "login-password", "demo124");
        submit(main);
        assertEquals("Invalid email or password", dialogMessage());
        assertTrue(SnappiiApplication.getInstance().getUserInfo().isAnonymous());

        fill(form, "login-password", "demo123");
        submit(main);
        AppStart.waitFor("the success message", () -> "Your login is successful.".equals(ShadowToast.getTextOfLatestToast()));
        reloaded(main);
        assertEquals("Demo User", SnappiiApplication.getInstance().getUserInfo().getName());
    }

    /** Logs the sample's demo user in through the login tab (for the tests of other classes). */
    public static TabBottomAppActivity logIn(TabBottomAppActivity main) {
        FormFragment form = AppStart.openTab("tab-login");
        fill(form, "login-email", "demo@example.com", "login-password", "demo123");
        submit(main);
        AppStart.waitFor("the login", () -> !SnappiiApplication.getInstance().getUserInfo().isAnonymous());
        return reloaded(main);
    }

    /** Waits until the app, loaded again after a change of user, shows its main screen. */
    public static TabBottomAppActivity reloaded(Activity before) {
        return AppStart.waitFor("the app loaded again", () -> {
            Activity top = AppStart.current();
            return top instanceof TabBottomAppActivity && top != before && AppStart.isBuilt(AppStart.currentForm())
                    ? (TabBottomAppActivity) top : null;
        });
    }

    /** Submits the form shown, as its toolbar's Submit item does. */
    public static void submit(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(101, 0));
    }

    /** The alert dialog shown (waiting for one). */
    public static AlertDialog shownDialog() {
        return AppStart.waitFor("a dialog", () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() ? latest : null;
        });
    }

    /** The message of the alert dialog shown (waiting for one), which is closed then. */
    public static String dialogMessage() {
        AlertDialog dialog = shownDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    public static void fill(FormFragment form, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((SEditTextView) form.getView().findViewWithTag(idsAndTexts[i])).setText(idsAndTexts[i + 1]);
        }
    }

    /** The form on screen if it is the one of that control. */
    public static FormFragment formOf(String controlId) {
        FormFragment form = AppStart.currentForm();
        return AppStart.isBuilt(form) && controlId.equals(form.getArguments().getString("controlId")) ? form : null;
    }

    /** The stand-in's answer to a login with these credentials (the user's JSON, or the error). */
    public static String login(StandInServer server, String email, String password) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "processor").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("cmd=userLogin&format=json&email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
