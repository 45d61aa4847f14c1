/*
 * Presents in-app subscription offers and starts a purchase. The outer fragment's factory packs
 * phone, email, colour, control id and the two products' ids into one Bundle. When asked to open
 * subscriptions, it passes that same Bundle to the nested dialog and dismisses itself. The nested
 * dialog turns the product ids back into ProductDetails through the application's PurchasesInfo
 * and shows one card per available plan. A tap on a card posts a purchase-start event on the
 * default EventBus, tagged with the control id, rather than calling billing directly.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$StartPurchaseEvent;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class IapSubscriptionsDialogFragment extends AbstractSubscriptionsDialogFragment {

    public static final String TAG = IapSubscriptionsDialogFragment.class.getSimpleName();

    /**
     * Products are stored in the Bundle by id only, not as ProductDetails. Either product may be
     * null; its key then holds null and the matching card is hidden later.
     */
    public static IapSubscriptionsDialogFragment newInstance(String phone, String email, String controlId, @ColorInt int primaryColor, ProductDetails monthlySub, ProductDetails annualSub) {
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("email", email);
        args.putInt("primaryColor", primaryColor);
        IndividualSubscriptionsDialogFragment.putControlIdToBundle(controlId, monthlySub, annualSub, args);

        IapSubscriptionsDialogFragment fragment = new IapSubscriptionsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void openSubscriptions() {
        IndividualSubscriptionsDialogFragment dialog = new IndividualSubscriptionsDialogFragment();
        dialog.setArguments(getArguments());
        dialog.show(getFragmentManager(), "IndividualSubscriptionsDialog");
        dismiss();
    }

    /**
     * Plan picker dialog. Its four fields are filled from the arguments in onViewCreated, so none
     * of them hold values before the view exists.
     */
    public static class IndividualSubscriptionsDialogFragment extends DialogFragment implements View.OnClickListener {
        private String controlId;
        private ProductDetails monthlySub;
        private ProductDetails annualSub;
        private int primaryColor;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.subscription_dialog_individual, container);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Must run before the cards are built, because primaryColor and both products are set
            // only here. A missing "primaryColor" key gives 0.
            initControlIdFromBundle(getArguments());
            String titleString = Utils.getLocalString("inAppPurchaseTitle", "Your App trial is over");
            Spanned description = Html.fromHtml(Utils.getLocalString("inAppPurchaseSubtitleIndividual", "Choose the plan that meets your needs."));
            String cancelString = Utils.getLocalString("inAppPurchaseOkButton", "No thanks");

            ((TextView) view.findViewById(R.id.sub_title)).setText(titleString);
            TextView descriptionTextView = view.findViewById(R.id.sub_description);
            descriptionTextView.setText(description);
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

            CardView monthlyButton = view.findViewById(R.id.sub_monthly);
            // One base drawable is made in the primary colour, and each card below gets its own
            // copy through getConstantState().newDrawable(). A single Drawable instance holds one
            // callback, so it cannot serve as the background of two views.
            Drawable background = createDrawable(primaryColor);
            // A null product means either that no id was passed or that PurchasesInfo had no
            // details for it. The card is then set to GONE, so the remaining card takes its space.
            if (monthlySub != null) {
                String monthlyTitle = Utils.getLocalString("inAppPurchaseMonthlySubscriptionText", "Monthly subscription");
                String price = Utils.getPriceFromProductDetails(monthlySub);
                monthlyButton.setBackground(background.getConstantState().newDrawable());
                ((TextView) monthlyButton.findViewById(R.id.sub_item_title)).setText(monthlyTitle);
                ((TextView) monthlyButton.findViewById(R.id.sub_item_price)).setText(price);
                monthlyButton.setOnClickListener(this);
            } else {
                monthlyButton.setVisibility(View.GONE);
            }

            CardView annualButton = view.findViewById(R.id.sub_annual);
            if (annualSub != null) {
                String annualTitle = Utils.getLocalString("inAppPurchaseAnnualSubscriptionText", "Annual subscription");
                String price = Utils.getPriceFromProductDetails(annualSub);
                annualButton.setBackground(background.getConstantState().newDrawable());
                ((TextView) annualButton.findViewById(R.id.sub_item_title)).setText(annualTitle);
                ((TextView) annualButton.findViewById(R.id.sub_item_price)).setText(price);
                annualButton.setOnClickListener(this);
            } else {
                annualButton.setVisibility(View.GONE);
            }

            AppCompatButton cancelButton = view.findViewById(R.id.sub_btn_cancel);
            cancelButton.setText(cancelString);
            cancelButton.setTextColor(primaryColor);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ProductDetails skuDetails;
            switch (v.getId()) {
                case R.id.sub_monthly:
                    skuDetails = monthlySub;
                    buySubscription(skuDetails);
                    break;
                case R.id.sub_annual:
                    skuDetails = annualSub;
                    buySubscription(skuDetails);
                    break;
                case R.id.sub_btn_cancel:
                    dismiss();
                    break;
            }
        }

        /**
         * Posts the purchase request instead of launching billing. Whichever subscriber handles
         * StartPurchaseEvent makes the purchase, using SUBS as the product type and the control id
         * to tie the result back to its source. The dialog closes right after posting and does not
         * wait for the outcome.
         */
        private void buySubscription(ProductDetails skuDetails) {
            EventBus.getDefault().post(new BusMessages$StartPurchaseEvent(skuDetails.getProductId(),
                    BillingClient.ProductType.SUBS, controlId));
            dismiss();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Removes the default title area and applies the app's dialog theme. setStyle only
            // takes effect when called before the dialog is created, which is why it runs in
            // onCreate.
            setStyle(STYLE_NO_TITLE, R.style.CustomTheme_Dialog);
        }

        /**
         * Reads back the keys written by putControlIdToBundle; the "phone" and "email" entries in
         * the same Bundle are not used here. A null id skips its lookup, so that product field
         * stays null.
         */
        private void initControlIdFromBundle(Bundle arguments) {
            controlId = arguments.getString("controlId");
            primaryColor = arguments.getInt("primaryColor");
            String annualSubId = arguments.getString("annualSub");
            String monthlySubId = arguments.getString("monthlySub");
            PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
            if (null != annualSubId) {
                annualSub = purchasesInfo.getSkuDetails(annualSubId);
            }
            if (null != monthlySubId) {
                monthlySub = purchasesInfo.getSkuDetails(monthlySubId);
            }
        }

        /**
         * A missing product is written as a null string, which lets the reader skip the lookup for
         * it.
         */
        private static void putControlIdToBundle(String controlId, ProductDetails monthlyProdDetails, ProductDetails annualProdDetails, Bundle outState) {
            String monthlyProductId = monthlyProdDetails!=null?monthlyProdDetails.getProductId():null;
            String annualProductId = annualProdDetails!=null?annualProdDetails.getProductId():null;
            outState.putString("controlId", controlId);
            outState.putString("monthlySub", monthlyProductId);
            outState.putString("annualSub", annualProductId);
        }
    }
}
