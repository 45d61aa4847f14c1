package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;

import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers its actions (take a photo, choose from the library, draw, clear...) in a list; a single
 * action runs at once.
 */
public class ChooseActionListener extends CompositeListener {

    private final Context context;

    public ChooseActionListener(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        final List<TitledExecutor> executors = new ArrayList<>(getExecutors());
        if (executors.isEmpty()) {
            return;
        }
        if (executors.size() == 1) {
            executors.get(0).execute();
            return;
        }
        String[] titles = new String[executors.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = executors.get(i).getTitle();
        }
        new AlertDialog.Builder(context)
                .setItems(titles, (dialog, which) -> executors.get(which).execute())
                .setCancelable(true)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), (dialog, which) -> dialog.cancel())
                .create().show();
    }
}
