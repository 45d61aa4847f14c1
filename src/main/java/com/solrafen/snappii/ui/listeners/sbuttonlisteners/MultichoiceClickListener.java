package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.ui.view.SMultiChoiceView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

/**
 * A choice list whose options come from a filtered data source: shows its choices once the
 * form's fields that the filter needs are filled.
 */
public class MultichoiceClickListener implements Executor {

    private final String controlId;
    private final SView view;

    public MultichoiceClickListener(String controlId, List buttons, View parentView, SView view, SFormValue formValue) {
        this.controlId = controlId;
        this.view = view;
    }

    @Override
    public void execute() {
        if (!(view instanceof SMultiChoiceView)) {
            return;
        }
        Control control = SnappiiApplication.getConfig().getControlById(controlId);
        if (control instanceof MultipleChoiceList && ((MultipleChoiceList) control).getServerFilter() != null
                && !((MultipleChoiceList) control).getServerFilter().isFilterReady(null)) {
            new AlertDialog.Builder(((View) view).getContext())
                    .setMessage(Utils.getLocalString("emptyRequieredSearchFilter",
                            "Not enough information. Please, make sure all the necessary fields are filled out to be able to apply a search filter."))
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }
        ((SMultiChoiceView) view).showChoicesDialog();
    }
}
