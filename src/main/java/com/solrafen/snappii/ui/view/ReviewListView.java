package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.config.controls.Address;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.adapters.ReviewArrayAdapter;
import com.solrafen.snappii.ui.fragments.AddReviewFragment;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SBusinessValue;
import com.solrafen.snappii.values.SValue;

import timber.log.Timber;

/**
 * The reviews of a business (the value), newest first as the server gives them, and a button to add one.
 */
public class ReviewListView extends LinearLayout implements SView, Refreshable {
    private final ListView listView;
    private final SystemButton addButton;
    private NewSnappiiRequestor requestor;
    private String controlId;
    private SBusinessValue value;

    public ReviewListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addButton = new SystemButton(context);
        addButton.setText(Utils.getLocalString("addReviewButton", "Add Review"));
        addButton.setOnClickListener(v -> addReview());
        addView(addButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public static SView createView(Context context, NewSnappiiRequestor requestor) {
        ReviewListView view = new ReviewListView(context);
        view.requestor = requestor;
        view.controlId = "review-list";
        return view;
    }

    /** Reads the first page of a business's reviews from the app's server; null when that fails. */
    public static BusinessReviews loadReviews(Business business) {
        try {
            Address address = business.getAddresses() != null && !business.getAddresses().isEmpty()
                    ? business.getAddresses().get(0) : null;
            String response = NewSnappiiRequestor.getSharedInstance().getReviews(business.getName(),
                    address != null ? address.getLatitude() : 0, address != null ? address.getLongitude() : 0, 0);
            JsonObject json = JsonParser.parseString(response).getAsJsonObject();
            if (json.has("result")) {
                json = json.getAsJsonObject("result");
            }
            return new Gson().fromJson(json, BusinessReviews.class);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    private void addReview() {
        if (value == null || value.getBusiness() == null) {
            return;
        }
        AddReviewFragment fragment = new AddReviewFragment();
        fragment.setBusiness(value.getBusiness());
        fragment.setRequestor(requestor);
        fragment.setCallback(this::refresh);
        fragment.show(((Activity) getContext()).getFragmentManager(), AddReviewFragment.class.getName());
    }

    @Override
    public void refresh() {
        if (value == null || value.getBusiness() == null) {
            return;
        }
        final Business business = value.getBusiness();
        new AsyncTask<Void, Void, BusinessReviews>() {
            @Override
            protected BusinessReviews doInBackground(Void... voids) {
                return loadReviews(business);
            }

            @Override
            protected void onPostExecute(BusinessReviews reviews) {
                if (reviews != null) {
                    listView.setAdapter(new ReviewArrayAdapter(getContext(), reviews.getReviews()));
                }
            }
        }.execute();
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
    public SBusinessValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = (SBusinessValue) value;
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
