package com.solrafen.snappii.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.solrafen.snappii.application.BusMessages$LogoutUser;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the user is shown after a submission, by the results its tasks gave. */
@RunWith(RobolectricTestRunner.class)
public class FormSubmitResultsHandlerTest {
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void resultsChooseTheMessageAndTheOutcome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        handle(activity, "Thanks!", true, result(true, null, null));
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
        assertEquals("[handled]", heard.toString());

        handle(activity, "Thanks!", true, result(true, "message", "Booked for Monday"));
        assertEquals("Booked for Monday", message());
        assertEquals("[handled]", heard.toString());

        handle(activity, null, true, result(true, null, null),
                result(false, null, "{\"error\":{\"code\":42,\"message\":\"Closed for today\"}}"));
        assertEquals("Closed for today", message());
        assertEquals(1, heard.size());
        assertEquals("error {", heard.get(0).substring(0, 7));

        // no network: saved for later, not an error
        handle(activity, null, true, NetworkErrorActionResult.from(new NetworkException("unreachable", null)));
        assertEquals("[]", heard.toString());
        ok();
        assertEquals("[handled]", heard.toString());

        // a disabled user is logged out once the error is read
        handle(activity, null, true, new ServerApiErrorActionResult(new SnappiiApiException(21, "User is disabled")));
        assertEquals("User is disabled", message());
        assertEquals("[error User is disabled]", heard.toString());
        assertNull(EventBus.getDefault().getStickyEvent(BusMessages$LogoutUser.class));
        ok();
        assertNotNull(EventBus.getDefault().getStickyEvent(BusMessages$LogoutUser.class));
    }

    private void handle(Activity activity, String successMessage, boolean online, ActionResult... results) {
        heard.clear();
        FormSubmitResultsHandler handler = new FormSubmitResultsHandler(activity, true, successMessage, online);
        handler.setHandleListener(new FormSubmitResultsHandler.HandleListener() {
            @Override
            public void onHandled() {
                heard.add("handled");
            }

            @Override
            public void onError(Exception error) {
                heard.add("error " + error.getMessage());
            }
        });
        handler.handle(Arrays.asList(results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActionResult result(boolean success, String responseType, String text) {
        ActionResult result = new ActionResult();
        result.setSuccess(success);
        result.setResponseType(responseType);
        result.setResult(text);
        return result;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void ok() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
