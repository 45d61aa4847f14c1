/*
 * Specializes the abstract subscriptions dialog for the expired-subscription and trial-over cases,
 * picking texts by an owner flag. newInstance stores phone, email, primary color and the flag in
 * the arguments; for owners the given contact is replaced with fixed values.
 * initControlIdFromBundle reads the flag back, and getTitle and getSubtitle branch on it. The OK
 * button is hidden once the view exists.
 */
package com.solrafen.snappii.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.utils.Utils;

public class SnappiiSubscriptionsDialogFragment extends AbstractSubscriptionsDialogFragment {
    public static final String TAG = SnappiiSubscriptionsDialogFragment.class.getSimpleName();

    private boolean isOwner;

    /**
     * When isOwner is true, the phoneCompany and emailCompany arguments are ignored and fixed
     * values are stored instead.
     */
    public static SnappiiSubscriptionsDialogFragment newInstance(String phoneCompany, String emailCompany, int primaryColor, boolean isOwner) {
        Bundle args = new Bundle();
        if (isOwner) {
            phoneCompany = "+1 555 010 0100";
            emailCompany = "sales@vendor.example";
        }
        args.putString("phone", phoneCompany);
        args.putString("email", emailCompany);
        args.putInt("primaryColor", primaryColor);
        args.putBoolean("isOwner", isOwner);

        SnappiiSubscriptionsDialogFragment fragment = new SnappiiSubscriptionsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getSubtitle() {
        // Until initControlIdFromBundle runs, isOwner is false, so both text methods would return
        // the non-owner strings.
        return isOwner ? super.getSubtitle() : Utils.getLocalString(
                "inAppPurchaseOwnerSubtitleCompany", "Please contact an app owner");
    }

    @Override
    protected String getTitle() {
        return Utils.getLocalString(
                isOwner ? "subscriptionExpiredTitle" : "inAppPurchaseTitle",
                isOwner ? "Your subscription is expired" : "Your App trial is over");
    }

    @Override
    protected void initControlIdFromBundle(Bundle bundle) {
        super.initControlIdFromBundle(bundle);
        // A bundle without the key gives false, which selects the non-owner texts.
        isOwner = bundle.getBoolean("isOwner", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // INVISIBLE hides the OK button but keeps its space in the layout, unlike GONE.
        view.findViewById(R.id.sub_btn_ok).setVisibility(View.INVISIBLE);
    }
}
