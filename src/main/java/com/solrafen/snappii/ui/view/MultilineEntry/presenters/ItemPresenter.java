package com.solrafen.snappii.ui.view.MultilineEntry.presenters;

import android.view.View;

import com.solrafen.snappii.values.SFormValue;

/**
 * Shows one row (a form value) of a multiline entry and reports edit and delete clicks on it.
 */
public interface ItemPresenter {

    interface OnItemListener {
        void onItemEdit(SFormValue value, int position);

        void onItemDelete(SFormValue value, int position);
    }

    void bind(SFormValue value);

    int getPosition();

    void setPosition(int position);

    SFormValue getSFormValue();

    void setOnItemListener(OnItemListener listener);

    View getView();
}
