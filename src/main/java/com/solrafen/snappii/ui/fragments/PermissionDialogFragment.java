/*
 * Non-cancelable consent dialog whose allow and deny buttons report the choice to a listener set
 * through setActionListener. The buttons do not dismiss the dialog, so the listener must close it.
 * Taps made before a listener is set are ignored.
 */
package com.solrafen.snappii.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.snappii_corp.report_document_capture_information_around_me.R;

public class PermissionDialogFragment extends DialogFragment {
    private PermissionDialogFragmentListener actionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside touches do not close the dialog, so the user must pick a
        // button.
        setCancelable(false);
        final View v = inflater.inflate(R.layout.permission_dialog, container, false);
        final Button allowButton = (Button)v.findViewById(R.id.accept_button);
        final Button denyButton = (Button)v.findViewById(R.id.decline_button);

        allowButton.setOnClickListener(v1 -> {
            if (actionListener != null) {
                actionListener.permissionButtonAction(true);
            }
        });

        denyButton.setOnClickListener(v12 -> {
            if (actionListener != null) {
                actionListener.permissionButtonAction(false);
            }
        });

        // A transparent window background lets the layout's own shape show. Both window calls are
        // skipped when the fragment has no dialog or window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }


        return v;
    }

    public void setActionListener(PermissionDialogFragmentListener actionListener) {
        this.actionListener = actionListener;
    }
}
