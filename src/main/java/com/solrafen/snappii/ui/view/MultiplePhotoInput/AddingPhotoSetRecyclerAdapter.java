package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.solrafen.snappii.imageloader.GlideRequest;

/**
 * The photos of a multiple photo input after a first tile that adds a photo.
 */
public class AddingPhotoSetRecyclerAdapter extends PhotoSetRecyclerAdapter {

    public interface OnPhotoAddingListener {
        void onAddPhoto();
    }

    private static final int TYPE_ADD = 1;

    private final OnPhotoAddingListener addingListener;
    private final Drawable addImageDrawable;

    public AddingPhotoSetRecyclerAdapter(OnPhotoClickListener photoClickListener, GlideRequest<Drawable> glide,
                                         OnPhotoAddingListener addingListener, Drawable addImageDrawable) {
        super(photoClickListener, glide);
        this.addingListener = addingListener;
        this.addImageDrawable = addImageDrawable;
    }

    @Override
    protected int photoOffset() {
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ADD : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        if (position != 0) {
            super.onBindViewHolder(holder, position);
            return;
        }
        bindState(holder);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.image.setImageDrawable(addImageDrawable);
        holder.image.setOnClickListener(v -> {
            if (enabled) {
                addingListener.onAddPhoto();
            }
        });
    }
}
