package com.solrafen.snappii.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.fragments.IapSubscriptionsDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

/**
 * Job: a form for subscribers only asks for the subscription and stays closed while it is not bought. The served
 * config (a copy of the sample's) has a monthly subscription and makes the Buttons tab's custom form subscribers-only.
 * Without a Play Store (Robolectric) billing answers nothing; the Play Store's answers are played here by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    private StandInServer server;
    private long lastClick;

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void aSubscribersOnlyFormAsksForTheSubscriptionAndOpensOnlyWhenItIsBought() throws Exception {
        server = StandIn.start(dataWithSubscription());
        TabBottomAppActivity main = AppStart.launch();
        assertNull(SnappiiApplication.getInstance().getPurchasesInfo()); // no Play Store: nothing bought, in-app purchase off

        // a device's Play Store answers: the subscription is offered, nothing is bought
        PurchasesInfo play = new PurchasesInfo();
        play.addSkuDetails(monthlyOffer());
        main.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), play);
        FormFragment buttons = AppStart.openTab("tab-buttons");
        click(buttons.getView().findViewWithTag("btn-custom"));
        DialogFragment offer = dialog(main, IapSubscriptionsDialogFragment.TAG);
        assertSame(buttons, AppStart.currentForm());
        offer.getDialog().findViewById(R.id.sub_btn_ok).performClick(); // individual plans
        DialogFragment plans = dialog(main, "IndividualSubscriptionsDialog");
        assertEquals("$4.99", ((TextView) plans.getDialog().findViewById(R.id.sub_monthly).findViewById(R.id.sub_item_price)).getText().toString());
        plans.getDialog().findViewById(R.id.sub_monthly).performClick(); // goes to Google Play, which isn't there
        AppStart.idle();
        assertFalse(PurchaseHelper.isSubscriptionPurchased());
        click(buttons.getView().findViewWithTag("btn-custom"));
        dialog(main, IapSubscriptionsDialogFragment.TAG);
        assertSame(buttons, AppStart.currentForm());

        // paid, by the test alone: Google Play reports the purchase of the subscription
        main.onIabPurchaseFinished(new IabResult(0, "Success"), Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"sample.monthly\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true}", "")));
        click(AppStart.openTab("tab-buttons").getView().findViewWithTag("btn-custom"));
        AppStart.waitFor("the subscribers' form", () -> {
            FormFragment form = AppStart.currentForm();
            return AppStart.isBuilt(form) && "btn-custom".equals(form.getArguments().getString("controlId"));
        });
    }

    /** Clicks a form's button, a second after the last click (the buttons take no double clicks). */
    private void click(View button) {
        AppStart.waitFor("the double-click guard", () -> System.currentTimeMillis() - lastClick > 1000);
        button.performClick();
        lastClick = System.currentTimeMillis();
    }

    private static DialogFragment dialog(TabBottomAppActivity main, String tag) {
        return AppStart.waitFor(tag, () -> {
            DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
        });
    }

    /** What Google Play tells of the app's monthly subscription. */
    private static ProductDetails monthlyOffer() throws Exception {
        Constructor<ProductDetails> make = ProductDetails.class.getDeclaredConstructor(String.class);
        make.setAccessible(true);
        return make.newInstance("{\"productId\":\"sample.monthly\",\"type\":\"subs\",\"title\":\"Monthly\",\"name\":\"Monthly\","
                + "\"description\":\"\",\"skuDetailsToken\":\"t\",\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\","
                + "\"offerIdToken\":\"o1\",\"offerTags\":[],\"pricingPhases\":[{\"billingPeriod\":\"P1M\",\"formattedPrice\":\"$4.99\","
                + "\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\",\"recurrenceMode\":1,\"billingCycleCount\":0}]}]}");
    }

    /** The stand-in's data with a config that sells a monthly subscription and keeps the custom form for subscribers. */
    private static Path dataWithSubscription() throws Exception {
        Path dir = Files.createTempDirectory("iap");
        Path sample = Paths.get("stubs/server-data");
        JsonObject config = JsonParser.parseString(Files.readString(sample.resolve("config.json"))).getAsJsonObject();
        config.add("subscriptions", JsonParser.parseString(
                "{\"FreeSubmissionsRate\":\"monthly\",\"products\":[{\"rate\":\"monthly\",\"productId\":\"sample.monthly\"}]}"));
        Files.writeString(dir.resolve("config.json"), config.toString().replace("\"controlId\":\"btn-custom\",",
                "\"controlId\":\"btn-custom\",\"availableForSubscribersOnly\":1,"));
        Files.copy(sample.resolve("appinfo.json"), dir.resolve("appinfo.json"));
        Files.copy(sample.resolve("data.json"), dir.resolve("data.json"));
        Files.copy(Paths.get("src/main/assets/localizations.json"), dir.resolve("localizations.json"));
        return dir;
    }
}
