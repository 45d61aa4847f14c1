package com.solrafen.snappii.payments.stripe;

import static com.solrafen.snappii.submit.tasks.SendToLoginTaskTest.dialogMessage;
import static com.solrafen.snappii.submit.tasks.SendToLoginTaskTest.fill;
import static com.solrafen.snappii.submit.tasks.SendToLoginTaskTest.formOf;
import static com.solrafen.snappii.submit.tasks.SendToLoginTaskTest.submit;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.view.SCardInputView;
import com.solrafen.snappii.ui.view.advanced.list.ListScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

/** Job: the payment tab and the Buttons tab's Pay form charge their amount to the card typed in (card processor = the stand-in, which declines). */
@RunWith(RobolectricTestRunner.class)
public class StripeChargeServiceFactoryTest {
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
    public void anInvalidCardIsRefusedOnTheDeviceAValidOneIsDeclinedByTheProcessorUnlessItAccepts() throws Exception {
        TabBottomAppActivity main = AppStart.launch();
        FormFragment form = AppStart.openTab("tab-payment");
        fill(form, "pay-amount", "12.50", "pay-desc", "Site visit", "pay-card", "4242 4242 4242 4241", "pay-month", "12",
                "pay-year", "2099", "pay-cvc", "123");
        submit(main);
        assertEquals("Your card number is incorrect.", dialogMessage());

        fill(form, "pay-card", "4242 4242 4242 4242", "pay-cvc", "12");
        submit(main);
        assertEquals("Your card's security code is invalid.", dialogMessage());

        fill(form, "pay-cvc", "123");
        submit(main);
        assertEquals("Your card was declined.", dialogMessage());
        assertEquals(0, kept().size());

        server.store().acceptCharges = true; // only a test makes the processor accept
        submit(main);
        AppStart.waitFor("the success message", () -> "Your form was submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject charge = kept().get(0).getAsJsonObject().getAsJsonObject("charge");
        assertEquals("12.50", charge.get("amount").getAsString());
        assertEquals("usd", charge.get("currency").getAsString());
        assertEquals("**** 4242", charge.get("card").getAsString());
    }

    @Test
    public void theButtonsTabsPayFormChargesTheCardTypedIn() throws Exception {
        TabBottomAppActivity main = AppStart.launch();
        AppStart.openTab("tab-buttons").getView().findViewWithTag("btn-paymentform").performClick();
        FormFragment form = AppStart.waitFor("the Pay form", () -> formOf("btn-paymentform"));
        fill(form, "pf-amount", "8", "pf-desc", "Fee", "pf-card", "5555 5555 5555 4444", "pf-month", "1", "pf-year", "2099", "pf-cvc", "321");
        server.store().acceptCharges = true;
        submit(main);
        AppStart.waitFor("the success message", () -> "Your form was submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("**** 4444", kept().get(0).getAsJsonObject().getAsJsonObject("charge").get("card").getAsString());
    }

    @Test
    public void aSavedCardChosenInTheCardInputIsChargedAtTheProcessor() throws Exception {
        TabBottomAppActivity main = AppStart.launch();
        AppStart.openTab("tab-payment").getView().findViewWithTag("pay-savedcard").performClick();
        AppStart.waitFor("the card list", () -> {
            View add = main.findViewById(R.id.addToolbarButton);
            return add != null && add.isShown() && formOf("pay-savedcard_card_list_container") != null ? add : null;
        }).performClick();
        fill(AppStart.waitFor("the card form", () -> formOf("pay-savedcard_card_list_add")), "pcard-number", "3782 822463 10005",
                "pcard-month", "12", "pcard-year", "2099", "pcard-cvc", "1234");
        submit(main);
        AppStart.waitFor("the saved card", () -> {
            FormFragment list = formOf("pay-savedcard_card_list_container");
            RecyclerView cards = list == null ? null : ListScreens.find(list.getView(), RecyclerView.class);
            return cards != null && cards.getChildCount() == 1 ? cards : null;
        }).getChildAt(0).performClick();
        FormFragment form = AppStart.waitFor("the payment tab with the card", () -> {
            FormFragment pay = formOf("tab-payment");
            return pay != null && "**** 0005".contentEquals(((SCardInputView) pay.getView().findViewWithTag("pay-savedcard")).getText()) ? pay : null;
        });
        fill(form, "pay-amount", "20", "pay-desc", "Visit");
        submit(main);
        assertEquals("Your card was declined.", dialogMessage());
        server.store().acceptCharges = true;
        int toasts = ShadowToast.shownToastCount(); // the card's saving was told too
        submit(main);
        AppStart.waitFor("the success message", () -> ShadowToast.shownToastCount() > toasts
                && "Your form was submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("**** 0005", kept().get(0).getAsJsonObject().getAsJsonObject("charge").get("card").getAsString());
    }

    /** What the stand-in kept: the charges it accepted. */
    private JsonArray kept() throws Exception {
        try (InputStream in = new URL(server.url() + "submissions").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }
}
