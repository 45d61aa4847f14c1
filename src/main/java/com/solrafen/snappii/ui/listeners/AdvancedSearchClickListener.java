package com.solrafen.snappii.ui.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.ui.fragments.AdvancedSearchFragment;

/**
 * Opens the advanced search of a data source control; the control's view is refreshed with the
 * conditions chosen.
 */
public class AdvancedSearchClickListener implements View.OnClickListener {
    private final Control control;
    private final Refreshable refreshable;

    public AdvancedSearchClickListener(Control control, Refreshable refreshable) {
        this.control = control;
        this.refreshable = refreshable;
    }

    @Override
    public void onClick(View view) {
        AdvancedSearchFragment fragment = new AdvancedSearchFragment();
        fragment.setRefreshable(refreshable);
        Bundle bundle = new Bundle();
        bundle.putString("guid", control.getControlId());
        fragment.setArguments(bundle);
        fragment.show(((Activity) view.getContext()).getFragmentManager().beginTransaction(), "dialog");
    }
}
