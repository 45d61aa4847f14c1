package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.view.Gravity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NearbyBusinessListControl;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.adapters.NearbyListArrayAdapter;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SBusinessListValue;
import com.solrafen.snappii.values.SBusinessValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The businesses of a nearby category (the value's text): found by Google around the device, or listed by the app's
 * server, as the nearby tab that opened the list chooses. A click opens the business.
 */
public class NearbyBusinessListView extends FrameLayout implements SView, Refreshable, AdapterView.OnItemClickListener {
    protected final ListView listView;
    protected final ProgressBar progressBar;
    private String controlId;
    private NewSnappiiRequestor requestor;
    protected List data = new ArrayList();
    protected SValue value;

    public NearbyBusinessListView(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static SView createView(Context context, NearbyBusinessListControl control, NewSnappiiRequestor requestor) {
        NearbyBusinessListView view = new NearbyBusinessListView(context);
        view.setControlId(control.getControlId());
        view.setRequestor(requestor);
        view.init();
        return view;
    }

    protected void init() {
        setBackgroundColor(SnappiiApplication.getAppTheme().getBackgroundColor());
    }

    /** The nearby tab (its control) whose category this list shows. */
    private NearbyButton getNearbyButton() {
        SFormValue parent = value != null ? value.getParentValue() : null;
        Control control = parent != null ? SnappiiApplication.getConfig().getControlById(parent.getControlId()) : null;
        return control instanceof NearbyButton ? (NearbyButton) control : null;
    }

    protected void loadData() {
        NearbyButton nearby = getNearbyButton();
        if (value == null) {
            return;
        }
        BaseAsyncHandler<List> handler = new BaseAsyncHandler<List>() {
            @Override
            public void onSuccess(List businesses) {
                setData(businesses);
                renderList();
            }

            @Override
            public void onError(Exception e) {
                Timber.e(e);
                post(() -> progressBar.setVisibility(GONE));
            }
        };
        progressBar.setVisibility(VISIBLE);
        if (nearby == null || "Google".equals(nearby.getDataSource())) {
            String exclude = nearby != null ? nearby.getExcludeFromSearch() : null;
            requestor.getBusinessesListFromGoogle(value.getTextValue()
                    + (exclude != null && !exclude.isEmpty() ? " -" + exclude : ""), handler);
        } else {
            requestor.getNearbyList(nearby.getControlId(), ((SBusinessListValue) value).getQuery(), handler);
        }
    }

    protected void setData(List data) {
        this.data = data != null ? data : new ArrayList();
    }

    protected void renderList() {
        post(() -> {
            progressBar.setVisibility(GONE);
            listView.setAdapter(new NearbyListArrayAdapter(getContext(), data));
        });
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openBusiness((Business) listView.getAdapter().getItem(position));
    }

    /** Opens the business in the nearby item view. */
    protected void openBusiness(Business business) {
        SBusinessValue businessValue = new SBusinessValue();
        businessValue.setControlId("nearby-item");
        businessValue.setBusiness(business);
        SFormValue formValue = new SFormValue(getControlId());
        formValue.addControlValue(businessValue);
        SnappiiApplication.getFormManager().pushForm(formValue);
    }

    public NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    public void setRequestor(NewSnappiiRequestor requestor) {
        this.requestor = requestor;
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
