/*
 * A DialogFragment that shows a list of titles, each with an icon drawn inside a colored circle,
 * and reports the tapped row's index to the hosting activity. Builder checks the title and icon
 * lists, packs them with the colors, title and cancel flag into the arguments bundle.
 * onCreateDialog unpacks them and builds an AlertDialog whose rows come from ItemsAdapter. A tap
 * goes through onItemChosenSelected to the activity, which must implement ItemChoosingListener.
 */
package com.solrafen.snappii.presentation.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.presentation.ColoredCircleDrawable;

import java.util.ArrayList;

public class IconifiedSelectItemDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments are required: a fragment made without Builder, or without setArguments, fails
        // here with IllegalArgumentException instead of showing an empty dialog.
        if (null != args) {
            ArrayList<String> itemTitles = args.getStringArrayList("ITEM_TITLES");
            ArrayList<Integer> itemIcons = args.getIntegerArrayList("ITEM_ICONS");
            // Bundles from Builder.build always contain both color keys, so these defaults only
            // apply to bundles made some other way.
            int iconBackground = args.getInt("ITEM_ICON_BACKGROUND", Color.TRANSPARENT);
            int iconColor = args.getInt("ITEM_ICON_COLOR", Color.WHITE);
            String dialogTitle = args.getString("DIALOG_TITLE");
            boolean cancelable = args.getBoolean("cancelable", false);

            // For a DialogFragment the fragment-level flag governs back press and outside touches,
            // so it is set here as well as on the AlertDialog builder below.
            setCancelable(cancelable);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(dialogTitle)
                    .setAdapter(new ItemsAdapter(getActivity(), iconColor, iconBackground, itemIcons, itemTitles),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onItemChosenSelected(which);
                                }
                            })
                    .setCancelable(cancelable)
                    .create();
        } else {
            throw new IllegalArgumentException("Start arguments must be specified");
        }
    }

    /**
     * The activity is checked on each click rather than once at creation, so a host without
     * ItemChoosingListener fails only when the user picks a row.
     */
    private void onItemChosenSelected(int which) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof ItemChoosingListener)) {
            throw new ClassCastException("Activity must implement ItemChoosingListenr");
        }

        ItemChoosingListener listener = (ItemChoosingListener) activity;
        listener.onItemChosen(which);
    }

    public interface ItemChoosingListener {
        /**
         * This callback method indicates that the user made a choice
         * @param iChoice The index of the chosen item in the underlying array
         */
        void onItemChosen(int iChoice);
    }

    /**
     * Rows line up by index: titles.get(position) supplies the text through ArrayAdapter, and
     * icons.get(position) supplies the icon, so both lists must have the same size, as
     * Builder.build enforces.
     */
    private class ItemsAdapter extends ArrayAdapter {
        private final Context context;
        private final int iconColor;
        private int iconBackground;
        private ArrayList icons;
        private final ArrayList titles;

        public ItemsAdapter(Context context, int iconColor, int iconBackground, ArrayList icons, ArrayList titles) {

            // select_dialog_item is a single TextView, which getView relies on when it casts the
            // inflated row.
            super(context, android.R.layout.select_dialog_item, titles);
            this.context = context;
            this.iconColor = iconColor;
            this.iconBackground = iconBackground;
            this.icons = icons;
            this.titles = titles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Integer iconId = (Integer) icons.get(position);

            Context ctx = view.getContext();
            // A null icon entry is passed on as resource id 0.
            Drawable icon = ContextCompat.getDrawable(ctx, iconId != null ? iconId : 0);
            // The drawable is wrapped so that setTint works through DrawableCompat on every API
            // level.
            icon = DrawableCompat.wrap(icon);

            // A color of 0 means untinted; since Builder has no icon color setter, dialogs built
            // with it always keep the icons' own colors.
            if (0 != iconColor) {
                DrawableCompat.setTint(icon, iconColor);
            }

            ColoredCircleDrawable coloredCircleDrawable = new ColoredCircleDrawable(iconBackground, icon);
            int iconSize = ctx.getResources().getDimensionPixelOffset(R.dimen.dialog_icon_size);
            int iconPadding = ctx.getResources().getDimensionPixelOffset(R.dimen.dialog_icon_inner_padding);
            // setCompoundDrawables draws using the drawable's own bounds, so without this explicit
            // size the circle would be laid out with empty bounds.
            coloredCircleDrawable.setBounds(0, 0, iconSize, iconSize);
            coloredCircleDrawable.setInnerPadding(iconPadding);

            TextView text = (TextView) view;
            text.setCompoundDrawables(coloredCircleDrawable, null, null, null);
            text.setCompoundDrawablePadding(ctx.getResources().getDimensionPixelOffset(R.dimen.dialog_icon_padding));


            return view;
        }
    }

    /**
     * Collects the dialog options and turns them into an argument bundle, so the settings survive
     * the fragment being recreated.
     */
    public static class Builder {
        private ArrayList items;
        private ArrayList icons;
        private String title = "";
        private int iconBackgroundColor;
        /**
         * No setter assigns this, so build always stores 0 under ITEM_ICON_COLOR.
         */
        private int iconColor;
        private boolean cancellable = false;

        public Builder setItems(ArrayList items) {
            this.items = items;
            return this;
        }

        public Builder setIcons(ArrayList icons) {
            this.icons = icons;
            return this;
        }

        public Builder setIconBackground(int iconBackgroundColor) {
            this.iconBackgroundColor = iconBackgroundColor;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public DialogFragment build() {

            if (null == items) {
                throw new IllegalStateException("Items must be specified");
            }

            if (null == icons) {
                throw new IllegalStateException("Icons must be specified");
            }

            // Equal sizes keep every title paired with an icon; for example, three titles with two
            // icons are rejected here rather than failing in getView at position 2.
            if (icons.size() != items.size()) {
                throw new IllegalStateException("Size of icons and items arrays must be equal");
            }

            IconifiedSelectItemDialog dlg = new IconifiedSelectItemDialog();
            Bundle args = new Bundle();
            // The raw lists are stored as typed lists, so items must hold Strings and icons must
            // hold Integer drawable resource ids.
            args.putStringArrayList("ITEM_TITLES", items);
            args.putIntegerArrayList("ITEM_ICONS", icons);
            args.putInt("ITEM_ICON_BACKGROUND", iconBackgroundColor);
            args.putInt("ITEM_ICON_COLOR", iconColor);
            args.putString("DIALOG_TITLE", title);
            args.putBoolean("cancelable", cancellable);

            dlg.setArguments(args);

            return dlg;
        }

    }
}
