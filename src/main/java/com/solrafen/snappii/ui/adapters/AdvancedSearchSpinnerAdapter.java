/*
 * Spinner adapter that shows each AdvancedSearchCondition by its operator text, in black and in
 * the app typeface. The closed spinner view and each drop-down row are built by the same row
 * builder. They differ only in the layout resource used and in the white background given to
 * drop-down rows. Each layout resource must inflate to a TextView as its root.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.utils.StylingUtils;

import timber.log.Timber;

public class AdvancedSearchSpinnerAdapter extends ArrayAdapter {
    private int mResource;
    /**
     * Starts equal to the main resource and changes only through setDropDownViewResource, which
     * also passes the value on to ArrayAdapter.
     */
    private int mDropDownResource;
    private LayoutInflater mInflater;

    /**
     * Constructor
     *
     * @param context     The current context.
     * @param resource    The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param objects     The objects to represent in the ListView.
     */
    public AdvancedSearchSpinnerAdapter(Context context, int resource,
                                        AdvancedSearchCondition[] objects) {
        super(context, resource, objects);
        init(context, resource);
    }

    private void init(Context context, int resource) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both resources start as the same layout, so drop-down rows look like the closed view
        // until a separate drop-down layout is set.
        mResource = mDropDownResource = resource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        // Kept here because getDropDownView is overridden and builds rows itself from this
        // resource instead of going through the superclass.
        mDropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v =  createViewFromResource(position, convertView, parent, mDropDownResource);
        // Set on every call, including recycled views, so a reused row always gets a white
        // background.
        v.setBackgroundColor(Color.WHITE);
        return applyStyle(v);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return applyStyle(createViewFromResource(position, convertView, parent, mResource));
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                        int resource) {
        View view;
        TextView text;

        // A recycled view is reused as it is; its text and colour are overwritten below, so no old
        // content stays visible.
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            // The inflated root itself must be a TextView; a layout that wraps the text inside
            // another view fails here with IllegalStateException.
            text = (TextView) view;

        } catch (ClassCastException e) {
            Timber.e("You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        // The cast holds because the constructor only accepts an AdvancedSearchCondition array.
        AdvancedSearchCondition item = (AdvancedSearchCondition) getItem(position);
        text.setText(item.getOperatorUI());
        text.setTextColor(Color.BLACK);

        return view;
    }

    /**
     * Looks up android.R.id.text1 starting at the row itself, so the row's TextView must carry
     * that id or setTypeface is called on null.
     */
    private View applyStyle(View view) {
        ((TextView) view.findViewById(android.R.id.text1)).setTypeface(StylingUtils.getAppTypeFace());
        return view;
    }
}
