package com.solrafen.snappii.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.applayouts.BottomDecorationLayoutProvider;

import java.util.List;

/**
 * The rows of the "more" tab: the tabs that don't fit in the bottom bar.
 */
public class MoreTabAdapter extends RecyclerView.Adapter<MoreTabAdapter.ViewHolder> {
    private final List<Control> controls;
    private final BottomDecorationLayoutProvider layoutProvider;
    private ItemListener itemListener;

    public MoreTabAdapter(List<Control> controls, BottomDecorationLayoutProvider layoutProvider) {
        this.controls = controls;
        this.layoutProvider = layoutProvider;
    }

    @Override
    public int getItemCount() {
        return controls != null ? controls.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Control control = controls.get(position);
        layoutProvider.bind(holder.itemView, control, true);
        holder.itemView.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(control.getControlId());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutProvider.createListItemView(parent));
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemListener {
        void onItemClick(String controlId);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
