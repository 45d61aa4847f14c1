package com.solrafen.snappii.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.values.SDealValue;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The deals list: one row a deal (image, title, date, text, a dot while unread for a signed-in
 * user) and, while the next page loads, a progress row at the end.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;

    private final List<SDealValue> items = new ArrayList<>();
    private boolean showDot;
    private boolean showProgress;
    private ItemListener itemListener;

    public void addItems(List items) {
        int start = this.items.size();
        for (Object item : items) {
            this.items.add((SDealValue) item);
        }
        notifyItemRangeInserted(start, items.size());
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + (showProgress ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_PROGRESS;
    }

    public void hideProgressView() {
        if (showProgress) {
            showProgress = false;
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        final SDealValue item = items.get(position);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.title.setText(item.getTitle());
        itemHolder.date.setText(item.getDate());
        itemHolder.text.setText(item.getNotificationText());
        itemHolder.dot.setVisibility(showDot && item.isUnread() ? View.VISIBLE : View.INVISIBLE);
        if (StringUtils.isNotBlank(item.getNotificationImage())) {
            itemHolder.image.setVisibility(View.VISIBLE);
            Glide.with(itemHolder.image).load(item.getNotificationImage()).into(itemHolder.image);
        } else {
            itemHolder.image.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(v, holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROGRESS) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.notification_progress_item, parent, false)) {
            };
        }
        return new ItemViewHolder(inflater.inflate(R.layout.notification_item, parent, false));
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public void showProgressView() {
        if (!showProgress) {
            showProgress = true;
            notifyItemInserted(items.size());
        }
    }

    public interface ItemListener {
        void onItemClick(View view, int position, SDealValue item);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView date;
        final TextView text;
        final View dot;

        ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text_view_title);
            date = itemView.findViewById(R.id.text_view_time);
            text = itemView.findViewById(R.id.text_view_desc);
            dot = itemView.findViewById(R.id.unread_dot);
        }
    }
}
