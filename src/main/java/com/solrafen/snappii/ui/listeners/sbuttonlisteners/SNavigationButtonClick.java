package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFormValue;

/**
 * Goes where the button points: to an input of the same form (its page), to a tab, or to another
 * screen.
 */
public class SNavigationButtonClick implements Executor {

    private final Context context;
    private final NavigationButton button;
    private final FormView formView;

    public SNavigationButtonClick(Context context, NavigationButton button, FormView formView) {
        this.context = context;
        this.button = button;
        this.formView = formView;
    }

    @Override
    public void execute() {
        String target = button.getReferControlId();
        if (target == null) {
            return;
        }
        if (formView != null && formView.getControl().getControlByControlId(target) != null) {
            formView.navigateToControl(target);
        } else if (isTab(target)) {
            // posted to the main screen, which switches and keeps its current tab (as the "more" list does)
            new TabChanger().changeTab(target, null);
        } else if (SnappiiApplication.getConfig().getControlById(target) != null) {
            SnappiiApplication.getFormManager().pushForm(new SFormValue(target));
        }
    }

    private static boolean isTab(String controlId) {
        for (Object tab : SnappiiApplication.getConfig().getTabs()) {
            if (controlId.equals(((Control) tab).getControlId())) {
                return true;
            }
        }
        return false;
    }
}
