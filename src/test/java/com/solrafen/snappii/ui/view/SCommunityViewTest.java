package com.solrafen.snappii.ui.view;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.ui.fragments.FormFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community: a signed-in user asks a question and answers it; both are listed from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SCommunityViewTest {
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
    public void aQuestionAndAnAnswerArePostedAndListed() {
        AppStart.launch();
        logIn();
        View community = AppStart.openTab("tab-community").getView().findViewWithTag("tab-community");
        ListView questions = community.findViewById(R.id.list);
        AppStart.waitFor("the stand-in's question", () -> questions.getAdapter().getCount() == 1);

        post(community.findViewById(R.id.button_question), "Who checks the fire exits?");
        AppStart.waitFor("two questions", () -> questions.getAdapter().getCount() == 2);
        assertTrue(rows(questions).toString(), rows(questions).get(0).contains("Who checks the fire exits?"));

        FormFragment list = AppStart.currentForm();
        questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);
        View question = AppStart.waitFor("the question", () -> {
            FormFragment form = AppStart.currentForm();
            return form != list && form != null ? form.getView().findViewWithTag("question-item") : null;
        });
        assertEquals("Who checks the fire exits?", ((TextView) question.findViewById(R.id.question)).getText().toString());
        ListView responses = question.findViewById(R.id.list);
        AppStart.waitFor("no responses yet", () -> responses.getAdapter() != null && responses.getAdapter().getCount() == 0);

        post(question.findViewById(R.id.button_question), "The site manager, every month.");
        AppStart.waitFor("the answer listed", () -> responses.getAdapter().getCount() == 1);
        assertTrue(rows(responses).toString(), rows(responses).get(0).contains("The site manager, every month."));
    }

    @Test
    public void withoutSigningInAskingShowsTheLoginMessage() {
        AppStart.launch();
        View community = AppStart.openTab("tab-community").getView().findViewWithTag("tab-community");
        ListView questions = community.findViewById(R.id.list);
        AppStart.waitFor("the stand-in's question", () -> questions.getAdapter().getCount() == 1);
        community.findViewById(R.id.button_question).performClick();
        AppStart.idle();
        assertNull(AppStart.current().getFragmentManager().findFragmentByTag("question"));
        assertEquals(loginFieldsHeader(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String loginFieldsHeader() {
        return com.solrafen.snappii.utils.Utils.getLocalString("loginFieldsHeader");
    }

    /** Signs in with the stand-in's seed user through the login tab. */
    static void logIn() {
        View form = AppStart.openTab("tab-login").getView();
        ((SEditTextView) form.findViewWithTag("login-email")).setText("demo@example.com");
        ((SEditTextView) form.findViewWithTag("login-password")).setText("demo123");
        android.app.Activity main = AppStart.current();
        form.findViewWithTag("login-submit").performClick();
        // signed in, the app starts its main screen again
        AppStart.waitFor("the user signed in", () -> !SnappiiApplication.getInstance().getUserInfo().isAnonymous()
                && AppStart.current() != main && AppStart.currentForm() != null);
    }

    /** Opens the ask/answer dialog with its button, types the text and sends it. */
    private static void post(View button, String text) {
        button.performClick();
        DialogFragment dialog = AppStart.waitFor("the dialog", () -> (DialogFragment) AppStart.current().getFragmentManager().findFragmentByTag("question"));
        AppStart.idle();
        View root = dialog.getDialog().findViewById(R.id.question).getRootView();
        ((EditText) root.findViewById(R.id.question)).setText(text);
        root.findViewById(R.id.btnYes).performClick();
        AppStart.waitFor("the dialog closed", () -> AppStart.current().getFragmentManager().findFragmentByTag("question") == null);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", AppStart.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }
}
