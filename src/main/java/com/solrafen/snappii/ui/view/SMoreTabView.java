/*
 * Vertical list of the "more" tab's child controls, each row opening the tab of its control. The
 * constructor builds a MoreTabAdapter from the control's children with a bottom-decoration layout
 * provider from the app theme, registers itself as the item listener, and adds a linear layout
 * with dividers. A tap on a row reaches onItemClick, which switches tabs by control id. The view
 * holds no value: getValue returns null and setValue and the view listener are ignored.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.MoreTabControl;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.adapters.MoreTabAdapter;
import com.solrafen.snappii.ui.applayouts.BottomDecorationLayoutProvider;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

public class SMoreTabView extends RecyclerView implements SView, MoreTabAdapter.ItemListener {

    private String controlId;

    public SMoreTabView(Context context, MoreTabControl moreTabControl) {
        super(context);
        controlId = moreTabControl.getControlId();
        BottomDecorationLayoutProvider bottomDecorationLayoutProvider =
                new BottomDecorationLayoutProvider(SnappiiApplication.getConfig().getAppTheme());

        MoreTabAdapter adapter = new MoreTabAdapter(moreTabControl.getControls(), bottomDecorationLayoutProvider);
        // Registering this view routes row taps to onItemClick.
        adapter.setItemListener(this);
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(context));
        addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    public static SMoreTabView createView(Context context, MoreTabControl moreTabControl) {
        return new SMoreTabView(context, moreTabControl);
    }

    @Override
    public void setSViewListener(SViewListener listener) {

    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * The list carries no input, so null is always returned.
     */
    @Override
    public SValue getValue() {
        return null;
    }

    @Override
    public void setValue(@Nullable SValue value) {

    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

    /**
     * A new TabChanger is made on each tap and asked to switch to the tapped control id, with null
     * as the second argument.
     */
    @Override
    public void onItemClick(String controlId) {
        TabChanger tabChanger = new TabChanger();
        tabChanger.changeTab(controlId, null);
    }
}
