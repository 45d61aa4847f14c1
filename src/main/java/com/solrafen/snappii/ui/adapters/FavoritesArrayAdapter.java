/*
 * List adapter for saved favourite businesses. Each row shows the business name and its first
 * address, or its URL when it has no address, on alternating theme background colours. In deleting
 * mode a remove icon is shown on each row. Tapping the icon removes that business from the backing
 * list and rewrites the "favorites" preferences: the remaining businesses are stored as JSON under
 * keys "biz0" onward, together with a "bizcount".
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.utils.ViewUtils;

import java.util.List;

public class FavoritesArrayAdapter extends ArrayAdapter {
    private Config config;
    private boolean deletingMode = false;
    private final Context context;
    /**
     * The same list that is passed to the superclass, so removing an item here changes what the
     * adapter shows.
     */
    private final List values;

    public FavoritesArrayAdapter(Context context, List values) {
        super(context, R.layout.favorites_row_layout, values);
        this.context = context;
        this.values = values;

        this.config = SnappiiApplication.getConfig();
    }

    static class ViewHolder {
        TextView txtTitle;
        TextView txtAddress;
        ImageView imgRemove;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AppTheme theme = SnappiiApplication.getAppTheme();
        ViewHolder holder = null;

        // On first use the row is inflated, the title and address are coloured from the theme, and
        // the views are cached in a ViewHolder on the row's tag; recycled rows reuse that holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.favorites_row_layout, parent, false);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.favorites_item_title);
            holder.txtTitle.setTextColor(theme.getListHeaderColor());

            holder.txtAddress = (TextView) convertView.findViewById(R.id.favorites_item_address);
            holder.txtAddress.setTextColor(theme.getListTextColor());

            holder.imgRemove = (ImageView) convertView.findViewById(R.id.img_remove);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions use the list background colour and odd positions use the alternate one;
        // for example, row 3 gets the alternate colour.
        if ((position % 2) == 0) {
            ViewUtils.setBackgroundDrawable(convertView, new ColorDrawable(theme.getListBackgroundColor()));
        } else {
            ViewUtils.setBackgroundDrawable(convertView, new ColorDrawable(theme.getListAltBackgroundColor()));
        }
        
        Business business = (Business) values.get(position);

        holder.txtTitle.setText(business.getName());
        if (business.getAddresses().size() > 0) {
            holder.txtAddress.setText(business.getAddresses().get(0).toString());
        } else {
            holder.txtAddress.setText(business.getUrl());
        }

        // The position is stored on the icon so that the click handler reads, at click time, the
        // row the icon currently belongs to.
        holder.imgRemove.setTag(position);
        if (deletingMode) {
            holder.imgRemove.setVisibility(View.VISIBLE);
        } else {
            holder.imgRemove.setVisibility(View.GONE);
        }

        holder.imgRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the position from the tag; this local variable shadows the getView
                // parameter.
                int position = Integer.parseInt(v.getTag().toString());
                SharedPreferences preferences = PreferenceManager.getSharedPreferences("favorites");
                SharedPreferences.Editor editor = preferences.edit();
                // Old keys are removed using the count from before the removal, so the last key,
                // which the shrunk list no longer rewrites, is cleared too. For example, with 3
                // favourites, biz0 to biz2 are removed, then 2 remain, biz0 and biz1 are rewritten
                // and bizcount becomes 2.
                for (int i = 0; i < values.size(); i++) {

                    editor.remove("biz" + i);
                }
                values.remove(position);
                editor.putInt("bizcount", values.size());
                for (int i = 0; i < values.size(); i++) {
                    editor.putString("biz" + i, ((Business) values.get(i)).getJson());
                }
                // apply commits to memory at once and writes to disk in the background.
                editor.apply();
                FavoritesArrayAdapter.this.notifyDataSetChanged();
            }

        });

        return convertView;
    }

    public boolean isDeletingMode() {
        return deletingMode;
    }

    /**
     * Does not refresh the rows itself; the caller must call notifyDataSetChanged for the icons to
     * change visibility.
     */
    public void setDeletingMode(boolean deletingMode) {
        this.deletingMode = deletingMode;
    }

}
