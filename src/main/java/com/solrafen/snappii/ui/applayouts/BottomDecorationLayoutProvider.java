package com.solrafen.snappii.ui.applayouts;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.themes.AppTheme;

import org.apache.commons.lang3.StringUtils;

/**
 * The look of a tab in the bottom tab bar and in the list of the "more" tab: its icon and name in
 * the app theme's navigation bar colours.
 */
public class BottomDecorationLayoutProvider {
    private final AppTheme appTheme;

    public BottomDecorationLayoutProvider(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    private static int getTextColor(int backgroundColor) {
        return ColorUtils.calculateLuminance(backgroundColor) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    public void bind(View itemView, Control tab, boolean selected) {
        TextView title = itemView.findViewById(R.id.title);
        ImageView image = itemView.findViewById(R.id.image);
        String name = StringUtils.isNotBlank(tab.getName()) ? tab.getName() : tab.getTitle();
        title.setText(name);
        if (StringUtils.isNotBlank(tab.getImageUrl())) {
            Glide.with(image).load(tab.getImageUrl()).into(image);
        }
        itemView.setSelected(selected);
        itemView.setAlpha(selected ? 1f : 0.6f);
    }

    public View createListItemView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_tab_item, parent, false);
        ((TextView) view.findViewById(R.id.title)).setTextColor(appTheme.getListTextColor());
        return view;
    }

    public View createTabView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_tab_item, parent, false);
        ((TextView) view.findViewById(R.id.title)).setTextColor(getTextColor(getBarColor()));
        return view;
    }

    public int getBarColor() {
        return appTheme.getNavBarColor();
    }
}
