package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.themes.AppTheme;

import java.util.List;

/**
 * Search results (businesses or web pages): the name, and the first address or else the link,
 * on rows of the theme's alternating list colours.
 */
public class NearbyListArrayAdapter extends ArrayAdapter {
    private final List values;

    public NearbyListArrayAdapter(Context context, List values) {
        super(context, R.layout.nearby_list_row, values);
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.nearby_list_row, parent, false);
        AppTheme theme = SnappiiApplication.getAppTheme();
        TextView title = view.findViewById(R.id.nearby_item_title);
        TextView address = view.findViewById(R.id.nearby_item_address);
        if (theme != null) {
            view.setBackgroundColor(position % 2 == 0 ? theme.getListBackgroundColor() : theme.getListAltBackgroundColor());
            title.setTextColor(theme.getListHeaderColor());
            address.setTextColor(theme.getListTextColor());
        }
        Business business = (Business) values.get(position);
        title.setText(business.getName());
        address.setText(!business.getAddresses().isEmpty() ? business.getAddresses().get(0).toString() : business.getUrl());
        return view;
    }
}
