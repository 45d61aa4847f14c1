package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFormValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Recalculates the calculated fields the button names (they are not recalculated on their own).
 */
public class CalculateButtonListener implements Executor {

    private final CalculateButton button;
    private final View parentView;

    public CalculateButtonListener(CalculateButton button, View parentView, List buttons, SFormValue formValue) {
        this.button = button;
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        if (!(parentView instanceof FormView)) {
            return;
        }
        final FormView formView = (FormView) parentView;
        formView.keyboardHide();
        formView.updateValue(() -> formView.getFormulasManager().recalculateCalcManual(button.getCalculatedFieldsId(),
                () -> formView.refreshViews(new ArrayList<>(button.getCalculatedFieldsId()))));
    }
}
