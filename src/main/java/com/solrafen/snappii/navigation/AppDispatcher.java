package com.solrafen.snappii.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.fragments.FormFragment;

import java.io.Serializable;

import timber.log.Timber;

/**
 * Shows the FormManager's current form in an activity's content container, as the fragment
 * tagged "mainFragment".
 */
public class AppDispatcher {
    private final Activity activity;
    private final int containerId;
    private TransactionCallback callback;

    public AppDispatcher(Activity activity) {
        this(activity, R.id.content);
    }

    protected AppDispatcher(Activity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    /**
     * @return the state of the form shown now, or null when none is shown
     */
    Serializable getCurrentFormState() {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("mainFragment");
        if (fragment instanceof FormFragment && fragment.getView() != null) {
            return ((FormFragment) fragment).getFormState();
        }
        return null;
    }

    /**
     * A form shown over another screen (not a tab's form) is closed with the back button.
     */
    protected boolean isAddToBackStack() {
        return false;
    }

    public void setCallback(TransactionCallback callback) {
        this.callback = callback;
    }

    void showForm(Bundle arguments) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        FormFragment fragment = new FormFragment();
        fragment.setArguments(arguments);
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerId, fragment, "mainFragment");
        if (isAddToBackStack()) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            Timber.w(e, "The form is shown later");
        }
        if (callback != null) {
            callback.onTransactionCompleted();
        }
    }
}
