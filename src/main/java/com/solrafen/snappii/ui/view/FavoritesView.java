package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.controls.FavoritesControl;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.ui.CustomMenuItem;
import com.solrafen.snappii.ui.adapters.FavoritesArrayAdapter;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SBusinessValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The favorites tab: the businesses added to the favorites (kept in the "favorites" preferences as biz0..bizN);
 * a click opens the business, the Edit menu item shows the remove buttons.
 */
public class FavoritesView extends ListView implements SView, Refreshable, WantToAppMenu, AdapterView.OnItemClickListener {
    private String controlId;
    private SValue value;
    private FavoritesArrayAdapter adapter;

    public FavoritesView(Context context) {
        super(context);
        setOnItemClickListener(this);
    }

    public static SView createView(Context context, FavoritesControl control) {
        FavoritesView view = new FavoritesView(context);
        view.controlId = control.getControlId();
        view.refresh();
        return view;
    }

    @Override
    public void refresh() {
        SharedPreferences preferences = PreferenceManager.getSharedPreferences("favorites");
        List<Business> businesses = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < preferences.getInt("bizcount", 0); i++) {
            String json = preferences.getString("biz" + i, null);
            if (json != null) {
                businesses.add(gson.fromJson(json, Business.class));
            }
        }
        adapter = new FavoritesArrayAdapter(getContext(), businesses);
        setAdapter(adapter);
    }

    @Override
    public List getCustomMenuItem() {
        return Collections.singletonList(new CustomMenuItem(Utils.getLocalString("editButton", "Edit"), () -> {
            adapter.setDeletingMode(!adapter.isDeletingMode());
            adapter.notifyDataSetChanged();
        }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SBusinessValue businessValue = new SBusinessValue();
        businessValue.setControlId("nearby-item");
        businessValue.setBusiness((Business) adapter.getItem(position));
        SFormValue formValue = new SFormValue(controlId);
        formValue.addControlValue(businessValue);
        SnappiiApplication.getFormManager().pushForm(formValue);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }
}
