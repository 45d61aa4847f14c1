package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.imageloader.GlideRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a multiple photo input as square tiles; a click on one opens it.
 */
public class PhotoSetRecyclerAdapter extends RecyclerView.Adapter<PhotoSetRecyclerAdapter.PhotoViewHolder> {

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    private final OnPhotoClickListener photoClickListener;
    private final GlideRequest<Drawable> glide;
    protected final List<PhotoSetViewItem> items = new ArrayList<>();
    protected boolean enabled = true;
    protected boolean required;

    public PhotoSetRecyclerAdapter(OnPhotoClickListener photoClickListener, GlideRequest<Drawable> glide) {
        this.photoClickListener = photoClickListener;
        this.glide = glide;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<PhotoSetViewItem> photoItems) {
        items.clear();
        items.addAll(photoItems);
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public void setRequired(boolean required) {
        this.required = required;
        notifyDataSetChanged();
    }

    /** Position of the first photo among the adapter's positions. */
    protected int photoOffset() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_set_item, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        bindState(holder);
        PhotoSetViewItem item = items.get(position - photoOffset());
        glide.clone().load(item.getThumbnail()).into(holder.image);
        holder.image.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (enabled && adapterPosition != RecyclerView.NO_POSITION) {
                photoClickListener.onPhotoClick(adapterPosition - photoOffset());
            }
        });
    }

    protected void bindState(PhotoViewHolder holder) {
        holder.image.setEnabled(enabled);
        holder.image.setRequired(required);
        holder.image.refreshDrawableState();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final SquareImageView image;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
