/*
 * An ArrayAdapter of text items that gives each row the app typeface and black text, and also
 * gives dropdown rows a white background. Both the closed spinner view and its dropdown rows pass
 * through applyStyle.
 */
package com.solrafen.snappii.ui.view.styled;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrafen.snappii.utils.StylingUtils;

public class SSpinnerAdapter extends ArrayAdapter {

    public SSpinnerAdapter(Context context, int textViewResourceId, CharSequence[] objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * Expects the row layout to contain a TextView with android.R.id.text1, and returns the same
     * view after styling it.
     */
    private View applyStyle(View v) {
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        tv.setTypeface(StylingUtils.getAppTypeFace());
        tv.setTextColor(Color.BLACK);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Styling only in list
        View view = super.getDropDownView(position, convertView, parent);
        // Only dropdown rows get the white background; the closed spinner view keeps its own.
        view.setBackgroundColor(Color.WHITE);
        return applyStyle(view);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Styling for view
        return applyStyle(super.getView(position, convertView, parent));
    }
}
