package com.solrafen.snappii.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.fragments.IapSubscriptionsDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.ShadowBillingClient;
import testsupport.StandIn;

/**
 * Job: a form for subscribers only asks for the subscription and stays closed while it is not bought. The sample
 * config sells a monthly subscription and keeps the Buttons tab's custom form for subscribers. Google Play is played by
 * the Play Store stand-in (testsupport.ShadowBillingClient): it offers the product and nothing is bought.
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
        server = StandIn.start();
        TabBottomAppActivity main = AppStart.launch();
        assertTrue(PurchaseHelper.isEnabledIap());
        assertFalse(PurchaseHelper.isAdRemovePurchased());
        FormFragment buttons = AppStart.openTab("tab-buttons");
        click(buttons.getView().findViewWithTag("btn-custom"));
        DialogFragment offer = dialog(main, IapSubscriptionsDialogFragment.TAG);
        assertSame(buttons, AppStart.currentForm());
        offer.getDialog().findViewById(R.id.sub_btn_ok).performClick(); // individual plans
        DialogFragment plans = dialog(main, "IndividualSubscriptionsDialog");
        assertEquals("$4.99", ((TextView) plans.getDialog().findViewById(R.id.sub_monthly).findViewById(R.id.sub_item_price)).getText().toString());
        plans.getDialog().findViewById(R.id.sub_monthly).performClick(); // Subscribe: Google Play's purchase flow
        AppStart.idle();
        assertEquals(Collections.singletonList("sample.monthly"), ShadowBillingClient.flows);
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
}
