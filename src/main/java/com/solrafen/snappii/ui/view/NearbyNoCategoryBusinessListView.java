/*
 * Lists nearby businesses for a button configured without categories; that button's config decides
 * where the list comes from. createView attaches the control id and requestor before calling init,
 * and loadData later reads both. setValue only stores the value. loadData turns the value's text
 * into a search, and on success each branch stores the list with setData and then redraws it with
 * renderList.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.values.SValue;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@SuppressWarnings("all")
public class NearbyNoCategoryBusinessListView extends NearbyBusinessListView {

    public NearbyNoCategoryBusinessListView(Context context) {
        super(context);
    }

    public static SView createView(Context context,
                                   NearbyNoCategoriesButton control,
                                   NewSnappiiRequestor newSnappiiRequestor) {
        NearbyBusinessListView view = new NearbyNoCategoryBusinessListView(context);

        NearbyNoCategoriesButton c = (NearbyNoCategoriesButton) SnappiiApplication.getConfig()
                .getControlById(control.getControlId());

        view.setControlId(control.getControlId());
        view.setRequestor(newSnappiiRequestor);

        view.init();
        return view;
    }

    @Override
    protected void loadData() {
        // With no value, nothing is requested and the list keeps its current data.
        if (value != null) {
            NearbyNoCategoriesButton config = (NearbyNoCategoriesButton) SnappiiApplication
                    .getConfig().getControlById(getControlId());
            if(value!=null&&"Google".equals(config.getDataSource())){
                String text;
                // Appends an exclusion term: value text pizza with exclusion chains gives the
                // criteria pizza -chains. With nothing to exclude, the text is used as it is.
                if (StringUtils.isNotEmpty(config.getExcludeFromSearch())) {
                    text = " -" + config.getExcludeFromSearch();
                } else {
                    text = "";
                }
                String criteria = value.getTextValue()+text;
                getRequestor().getBusinessesListFromGoogle(criteria, new BaseAsyncHandler<List>() {
                    @Override
                    public void onSuccess(List businesses) {
                        setData(businesses);
                        renderList();
                    }
                });
            } else if ("Database".equals(config.getDataSource())) {
                try {
                    getRequestor().getNearbyList(getControlId(), new BaseAsyncHandler<List>() {
                        @Override
                        public void onSuccess(List businesses) {
                            setData(businesses);
                            renderList();
                        }
                    });
                } catch (Exception e) {
                    Timber.e(e);
                }
            }

        }
    }

    @Override
    public void setValue(SValue value) {
        // Only stores the value; loadData reads it when the list is loaded.
        this.value = value;
    }
}
