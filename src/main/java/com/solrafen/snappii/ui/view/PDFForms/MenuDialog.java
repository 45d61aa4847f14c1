/*
 * Shows a list of actions in a cancelable AlertDialog and reports the tapped one to an optional
 * listener. Each call to show builds a new dialog from the menu list as it is at that moment, and
 * each item is displayed by its toString text.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.solrafen.snappii.ui.view.PDFForms.actions.MenuAction;

import java.util.List;

public class MenuDialog {
    private final Context context;

    public interface ActionSelectedListener {
        void onActionSelected(Object action);
    }

    private List menu;
    private ActionSelectedListener listener;

    public MenuDialog(Context context, List menu) {
        this.menu = menu;
        this.context = context;
    }

    public void setActionSelectListener(ActionSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        final ListAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, menu);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every menu item must be a MenuAction, or this cast throws when the item is
                // tapped.
                final MenuAction action = (MenuAction) adapter.getItem(which);

                // The dialog closes before the listener runs; back or an outside touch also closes
                // it, but without any callback.
                dialog.dismiss();

                if (listener != null) {
                    listener.onActionSelected(action);
                }
            }
        });
        builder.setCancelable(true);

        final Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }
}
