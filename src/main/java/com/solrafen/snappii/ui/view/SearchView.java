/*
 * Shows a search panel with a text box, a button and a result list, and runs a search through the
 * injected requestor. A click, or a setValue that leaves non-blank text in the box, copies the
 * text into the stored value and sends either a business search or a site-restricted query. The
 * async handler passes the returned list to renderView, which shows a count toast and fills the
 * list through NearbyListArrayAdapter. Tapping a row wraps the chosen item in a new form value and
 * pushes it to the form manager. createView must set the control id before setValue runs, because
 * setValue and onClick look up the SearchButton configuration by that id.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.adapters.NearbyListArrayAdapter;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SBusinessValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SWebViewValue;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchView extends RelativeLayout implements SView, android.widget.AdapterView.OnItemClickListener, View.OnClickListener {

    private String controlId;
    private SValue value;
    private SystemButton btnSearch;
    private EditText txtSearch;
    private ListView listView;
    private NewSnappiiRequestor requestor;

    public SearchView(Context context) {
        super(context);
        ((Activity) getContext()).getLayoutInflater().inflate(
                R.layout.search_tab_layout, this, true);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        btnSearch = (SystemButton) findViewById(R.id.btn_search);
        txtSearch = (EditText) findViewById(R.id.txt_search);
        txtSearch.setTypeface(StylingUtils.getAppTypeFace());
        txtSearch.setBackgroundResource(R.drawable.input_background);
        btnSearch.setOnClickListener(this);

        localize(this);
    }

    /**
     * Factory that wires the requestor and control id before the view is returned, so later
     * lookups of the SearchButton configuration by id can succeed.
     */
    public static SView createView(Context context, SearchButton controlConfiguration, NewSnappiiRequestor requestor) {
        final SearchView searchView = new SearchView(context);
        searchView.setRequestor(requestor);
        searchView.setControlId(controlConfiguration.getControlId());

        // With showOnlineSwitch "No", showSearchBar "No" and searchType "business", the whole
        // input panel is set to GONE, leaving only the list; results can then still arrive through
        // the automatic search in setValue.
        if (controlConfiguration.getShowOnlineSwitch().equals("No") &&
                controlConfiguration.getShowSearchBar().equals("No") &&
                controlConfiguration.getSearchType().equals("business")) {
            RelativeLayout view =(RelativeLayout)searchView.findViewById(R.id.search_tab_panel_layout);
            view.setVisibility(View.GONE);
        }

       return searchView;
    }

    private void localize(View view){
        ViewUtils.localizeView(view, R.id.btn_search, "searchButton");
    }

    /**
     * Builds a fresh adapter on each result, so every search replaces the previous rows rather
     * than appending; the toast says "N business loaded" for business searches and "N items
     * loaded" otherwise.
     */
    private void renderView(List list) {
        SearchButton configuration = (SearchButton) SnappiiApplication.getConfig().getControlById(getControlId());
        Toast.makeText(getContext(), list.size() + ("business".equals(configuration.getSearchType()) ? " business " : " items ") + "loaded", Toast.LENGTH_LONG).show();
        final NearbyListArrayAdapter adapter = new NearbyListArrayAdapter(getContext(), list);
        listView.setAdapter(adapter);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void onClick(View v) {
        // Relies on value having been set by setValue, since the typed text is written into it
        // before any request is sent.
        final SearchButton configuration = (SearchButton) SnappiiApplication.getConfig().getControlById(getControlId());
        value.setTextValue(txtSearch.getText().toString());
        BaseAsyncHandler handler = new BaseAsyncHandler() {
            public void onSuccess(List list) {
                renderView(list);
            }

            @Override
            public void onSuccess(Object obj) {
                onSuccess((List) obj);
            }
        };
        // A business search is sent even when the text is blank; the site search below is skipped
        // for blank text, so nothing changes on screen in that case.
        if ("business".equals(configuration.getSearchType())) {
            requestor.getBusinessesListFromGoogle(value.getTextValue(), handler);
        } else {
            if (StringUtils.isNotBlank(value.getTextValue())) {
                // With website URL W, the text "pizza" becomes the query "pizza site:W", which
                // limits results to that site.
                String query = value.getTextValue() + " site:" + configuration.getWebsiteUrl();
                requestor.getSiteFromGoogle(query, handler);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // The new form value is keyed by the control id of this view's current value and receives
        // exactly one child value below.
        SFormValue sFormValue = new SFormValue(getValue().getControlId());
        SearchButton configuration = (SearchButton) SnappiiApplication.getConfig().getControlById(getControlId());
        // Both search types cast the adapter item to Business; the web branch uses only its URL.
        Business business = (Business) listView.getAdapter().getItem(pos);
        SValue sValueToAdd;
        if ("business".equals(configuration.getSearchType())) {
            sValueToAdd = new SBusinessValue();
            sValueToAdd.setControlId("nearby-item");
            ((SBusinessValue) sValueToAdd).setBusiness(business);
        } else {
            sValueToAdd = new SWebViewValue();
            sValueToAdd.setControlId("web-item");
            ((SWebViewValue) sValueToAdd).setUrl(business.getUrl());
        }
        sFormValue.addControlValue(sValueToAdd);
        SnappiiApplication.getFormManager().pushForm(sFormValue);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setRequestor(NewSnappiiRequestor requestor) {
        this.requestor = requestor;
    }

    /**
     * The listener is not stored, so this view never notifies an SViewListener.
     */
    @Override
    public void setSViewListener(SViewListener sViewListener) {

    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        SearchButton configuration = (SearchButton) SnappiiApplication.getConfig().getControlById(controlId);
        // A configured forceResultMatch takes precedence over the text held in the incoming value.
        if (StringUtils.isNotEmpty(configuration.getForceResultMatch())) {
            txtSearch.setText(configuration.getForceResultMatch());
        } else {
            txtSearch.setText(value.getTextValue());
        }
        // Starts the search right away when the box holds non-blank text, so a preset or restored
        // query loads results without a tap.
        if (StringUtils.isNotBlank(txtSearch.getText())) {
            onClick(this);
        }

    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }
}
