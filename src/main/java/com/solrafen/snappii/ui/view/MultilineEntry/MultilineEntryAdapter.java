/*
 * Feeds table rows to a list as views built by presenters and routes edit and delete requests. A
 * delete request from a presenter opens the shared ActionView over that row. Confirming it comes
 * back through onDismiss, which hands the row's form value to the outer listener. Presenters made
 * by getView are cached in creation order, and removeItem shifts their positions.
 * setOnItemListener must be called before any edit or dismissal, because both call that listener
 * directly.
 */
package com.solrafen.snappii.ui.view.MultilineEntry;

import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.ui.view.MultilineEntry.factories.ItemFactory;
import com.solrafen.snappii.ui.view.MultilineEntry.presenters.ItemPresenter;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MultilineEntryAdapter extends ItemAdapter implements ActionsItemHelper.DismissListener, ItemPresenter.OnItemListener {

    private final ItemFactory itemFactory;
    private ItemPresenter.OnItemListener onItemListener;

    /**
     * Raw list of STableInputValue.TableRow. setItems assigns the caller's list itself, so
     * removeItem also changes that list.
     */
    private List tableRows = new ArrayList();

    /**
     * Presenters in the order getView created them. onDismiss and onItemDelete index this list by
     * row position.
     */
    private List cachedPresenters = new ArrayList();

    private final ActionsItemHelper actionsItemHelper;

    public MultilineEntryAdapter(ActionView actionView, ItemFactory itemFactory) {
        this.itemFactory = itemFactory;
        actionsItemHelper = new ActionsItemHelper(actionView, this);
    }

    @Override
    public int getCount() {
        return tableRows.size();
    }

    @Override
    public boolean isEmpty() {
        return tableRows.isEmpty();
    }

    @Override
    public View getView(ViewGroup parent, int position) {
        // Builds a new presenter on each call and reuses none, so each call also grows the cache.
        ItemPresenter presenter = itemFactory.createPresenter(parent);
        cachedPresenters.add(presenter);
        presenter.setPosition(position);
        presenter.setOnItemListener(this);

        STableInputValue.TableRow tableItem = (STableInputValue.TableRow) tableRows.get(position);
        presenter.bind(tableItem.getRow());

        return presenter.getView();
    }

    public void setItems(List items) {
        cachedPresenters.clear();
        tableRows = items;

        // Links each row's form to the parent value set so far; the rows receive null if none was
        // set.
        for (Object obj : tableRows) {
            ((STableInputValue.TableRow) obj).getRow().setParentValue(getParentValue());
        }
        notifyDataSetChanged();

    }

    public void removeItem(int position) {

        // Out-of-range positions are only logged.
        if ( position >= 0 && position < getCount()) {
            tableRows.remove(position);
            // Presenter positions are shifted before observers hear of the removal.
            offsetPositionItemsForRemove(position);
            notifyItemRemoved(position);
        } else {
            Timber.e("Invalid position = " + position);
        }
    }

    /**
     * Перемещаем позицию всех шаблонов, после удаляемого, а так же удаляем ссылку на удаляемый шаблон.
     *
     */
    void offsetPositionItemsForRemove(int removePosition) {
        // Walks backward so that removing an entry doesn't skip the next one. For example,
        // removing position 2 drops its presenter and turns positions 3 and 4 into 2 and 3.
        for (int valuePosition = cachedPresenters.size() - 1; valuePosition >= 0; valuePosition--) {
            ItemPresenter presenter = (ItemPresenter) cachedPresenters.get(valuePosition);
            if (presenter != null) {
                int position = presenter.getPosition();
                if (position == removePosition) {
                    cachedPresenters.remove(valuePosition);
                } else if (position > removePosition){
                    presenter.setPosition(position - 1);
                }
            }
        }
    }


    @Override
    public void onDismiss(int position) {
        // The position is the one ActionsItemHelper stored when the panel opened.
        onItemListener.onItemDelete(((ItemPresenter) cachedPresenters.get(position)).getSFormValue(), position);
    }

    @Override
    public void onItemEdit(SFormValue value, int position) {
        onItemListener.onItemEdit(value, position);
    }

    @Override
    public void onItemDelete(SFormValue value, int position) {
        // Nothing is deleted yet; this only opens the remove/cancel panel over that row's view.
        actionsItemHelper.openActionView(((ItemPresenter) cachedPresenters.get(position)).getView(), position);
    }

    public void setOnItemListener(ItemPresenter.OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

}
