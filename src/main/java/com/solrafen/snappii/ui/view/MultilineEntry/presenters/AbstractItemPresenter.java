/*
 * Base presenter that remembers the bound form value and the row position and passes both to an
 * OnItemListener when the view reports an edit or a delete. Position stays 0 until setPosition is
 * called. If no listener is set, edit and delete clicks are dropped.
 */
package com.solrafen.snappii.ui.view.MultilineEntry.presenters;

import com.solrafen.snappii.ui.view.MultilineEntry.itemviews.ItemView;
import com.solrafen.snappii.values.SFormValue;

public abstract class AbstractItemPresenter implements ItemPresenter, ItemView.OnClickListener {

    protected OnItemListener onItemListener;
    private SFormValue formValue;
    private int position;

    @Override
    public void bind(SFormValue value) {
        this.formValue = value;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public SFormValue getSFormValue() {
        return formValue;
    }

    @Override
    public void onDelete() {
        if(onItemListener == null) return;
        onItemListener.onItemDelete(formValue, position);
    }

    @Override
    public void onEdit() {
        if(onItemListener == null) return;
        onItemListener.onItemEdit(formValue, position);
    }

    @Override
    public void setOnItemListener(OnItemListener listener) {
        this.onItemListener = listener;

    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }
}
