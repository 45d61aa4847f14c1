package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.view.View;

import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.ui.view.SViewProgressWrapper;
import com.solrafen.snappii.ui.view.form.FormView;

import java.util.ArrayList;

/**
 * Fills the inputs the button names with their default values or formulas (they are not filled
 * on their own), showing progress on the button meanwhile.
 */
public class SelectButtonClick implements Executor {

    private final SelectButton button;
    private final View parentView;
    private final SViewProgressWrapper view;

    public SelectButtonClick(Context context, SelectButton button, View parentView, SViewProgressWrapper view) {
        this.button = button;
        this.parentView = parentView;
        this.view = view;
    }

    @Override
    public void execute() {
        if (!(parentView instanceof FormView)) {
            return;
        }
        final FormView formView = (FormView) parentView;
        view.showLoadingIndicator(true);
        formView.updateValue(() -> formView.getFormulasManager().recalculateCalcManual(button.getSelectControls(), () -> {
            formView.refreshViews(new ArrayList<>(button.getSelectControls()));
            view.showLoadingIndicator(false);
        }));
    }
}
