package com.solrafen.snappii.ui.applayouts;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.snappii_corp.report_document_capture_information_around_me.R;

/**
 * The views of the app's screen layout (app_activity_layout): toolbar, content, bottom tab bar,
 * side navigation drawer and the progress overlay.
 */
public class RootViewHolderImpl {
    private final ViewGroup rootView;

    public RootViewHolderImpl(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public LinearLayout getBottomPanel() {
        return rootView.findViewById(R.id.bottom_panel);
    }

    public ViewGroup getContentView() {
        return rootView.findViewById(R.id.content);
    }

    public DrawerLayout getDrawerLayout() {
        return (DrawerLayout) rootView;
    }

    public ProgressBar getProgressBar() {
        return rootView.findViewById(R.id.progress_bar);
    }

    public TextView getProgressLabel() {
        return rootView.findViewById(R.id.progress_label);
    }

    public ViewGroup getProgressLayout() {
        return rootView.findViewById(R.id.loader);
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public ListView getSideNavigation() {
        return rootView.findViewById(R.id.side_navigation);
    }

    public Toolbar getToolbar() {
        return rootView.findViewById(R.id.toolbar);
    }
}
