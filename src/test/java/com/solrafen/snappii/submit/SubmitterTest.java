package com.solrafen.snappii.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.database.orm.FormSubmitTaskHelper;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.ui.view.SEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;
import static testsupport.AppStart.find;

/** Job: the Inspection form of the served config is filled and submitted (server + data source 1 "Sites"). */
@RunWith(RobolectricTestRunner.class)
public class SubmitterTest {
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
    public void submitSendsTheTypedValuesToTheServerAndTheDataSource() {
        AppStart.launch();
        View form = AppStart.currentForm().getView();
        ((SEditTextView) find(form, "ins-name")).setText("Depot 7");
        ((SEditTextView) find(form, "ins-price")).setText("12.5");
        find(form, "ins-submit").performClick();
        JsonObject row = AppStart.waitFor("the row in data source 1", () -> row(server, "Depot 7"));
        assertEquals("12.5", row.get("price").getAsString());
        JsonObject submission = AppStart.waitFor("the submission", () -> submission(server, "Depot 7"));
        assertEquals("tab-form", submission.get("formId").getAsString());
        AppStart.waitFor("the form cleared after the submit", () -> text(form, "ins-name").isEmpty());
    }

    @Test
    public void submissionWhileTheServerIsDownIsQueuedAndSentWhenTheNetworkComesBack() throws Exception {
        AppStart.launch();
        View form = AppStart.currentForm().getView();
        int port = new URL(server.url()).getPort();
        server.stop();
        ((SEditTextView) find(form, "ins-name")).setText("Depot 8");
        find(form, "ins-submit").performClick();
        AppStart.waitFor("the submission queued", () -> queued().size() == 1);
        AlertDialog dialog = AppStart.waitFor("the offline message", ShadowAlertDialog::getLatestAlertDialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("saved locally"));
        assertEquals(2, queued().get(0).getActions().getList().size());

        server.start(port);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.waitFor("the queued row in data source 1", () -> row(server, "Depot 8"));
        AppStart.waitFor("the queued submission", () -> submission(server, "Depot 8"));
        AppStart.waitFor("the queue emptied", () -> queued().isEmpty());
    }

    @Test
    public void requiredFieldLeftEmptyStopsTheSubmit() {
        AppStart.launch();
        View form = AppStart.currentForm().getView();
        ((SEditTextView) find(form, "ins-price")).setText("3");
        find(form, "ins-submit").performClick();
        AlertDialog dialog = AppStart.waitFor("the validation message", ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Please fill in all required fields", shadowOf(dialog).getMessage().toString());
        AppStart.idle();
        assertEquals(0, JsonParser.parseString(http(server.url() + "submissions", null)).getAsJsonArray().size());
        assertTrue(queued().isEmpty());
    }

    private static List<FormSubmitTaskRecord> queued() {
        FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(RuntimeEnvironment.getApplication());
        try {
            return helper.getUnfinishedBatch(1, 2, 25);
        } catch (SQLException e) {
            throw new AssertionError(e);
        } finally {
            helper.close();
        }
    }

    private static String text(View form, String controlId) {
        AppStart.idle();
        return ((SEditTextView) find(form, controlId)).getText().toString();
    }

    private static JsonObject row(StandInServer server, String name) {
        JsonObject answer = JsonParser.parseString(http(server.url() + "processor",
                "cmd=listOperation&operation=select&datasourceId=1&format=json")).getAsJsonObject();
        for (JsonElement item : answer.getAsJsonObject("result").getAsJsonArray("items")) {
            if (name.equals(item.getAsJsonObject().get("name").getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The form submission the stand-in kept whose values hold this text. */
    private static JsonObject submission(StandInServer server, String text) {
        JsonArray kept = JsonParser.parseString(http(server.url() + "submissions", null)).getAsJsonArray();
        for (JsonElement s : kept) {
            if (s.toString().contains(text) && s.getAsJsonObject().has("formId")) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private static String http(String url, String post) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (post != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(post.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
