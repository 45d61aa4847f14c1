package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.controls.Category;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SBusinessListValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

import timber.log.Timber;

/**
 * The nearby tab: the business categories that the app's server lists for it; a click opens the category's
 * businesses (NearbyBusinessListView).
 */
public class NearbyView extends ListView implements SView, Refreshable, AdapterView.OnItemClickListener {
    private String controlId;
    private NewSnappiiRequestor requestor;
    private SValue value;

    public NearbyView(Context context) {
        super(context);
        setOnItemClickListener(this);
        setBackgroundColor(SnappiiApplication.getAppTheme().getBackgroundColor());
    }

    public static SView createView(Context context, NearbyButton control, NewSnappiiRequestor requestor) {
        NearbyView view = new NearbyView(context);
        view.controlId = control.getControlId();
        view.requestor = requestor;
        return view;
    }

    @Override
    public void refresh() {
        requestor.getNearbyCategories(controlId, SnappiiApplication.getConfig().getAppDbId(), new BaseAsyncHandler<List<Category>>() {
            @Override
            public void onSuccess(List<Category> categories) {
                post(() -> setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, categories)));
            }

            @Override
            public void onError(Exception e) {
                Timber.e(e);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category category = (Category) getAdapter().getItem(position);
        SBusinessListValue businesses = new SBusinessListValue();
        businesses.setControlId("nearby-bisiness-list");
        businesses.setQuery(category.getId());
        businesses.setTextValue(category.getName());
        SFormValue formValue = new SFormValue(controlId);
        formValue.addControlValue(businesses);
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
