/*
 * Base item view that keeps the text and icon colors and routes clicks by the clicked view's id. A
 * click on primary_container becomes onEdit, a click on remove_action becomes onDelete, and any
 * other id is ignored. Clicks arriving before setOnItemClickListener, or after it was given null,
 * are dropped.
 */
package com.solrafen.snappii.ui.view.MultilineEntry.itemviews;

import android.view.View;

import com.snappii_corp.report_document_capture_information_around_me.R;

public abstract class AbstractItemView implements ItemView, View.OnClickListener {
    private OnClickListener listener;
    private final int foregroundColor;
    private final int iconColor;


    public AbstractItemView(int foregroundColor, int iconColor) {
        this.foregroundColor = foregroundColor;
        this.iconColor = iconColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    protected int getIconColor() {
        return iconColor;
    }

    @Override
    public void onClick(View v) {
      if(listener == null) return;
      switch(v.getId())
      {
          case R.id.primary_container:
              listener.onEdit();
              break;
          case R.id.remove_action:
              listener.onDelete();
              break;
      }
    }

    @Override
    public void setOnItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
