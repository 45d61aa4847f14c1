package com.solrafen.snappii.ui.view.advanced.list.presenter;

import java.util.List;

/**
 * Keeps which items of a list are checked
 */
public interface CheckManager {

    int getItemCheckedCount();

    boolean isItemChecked(Object item);

    void setCheckedItems(List items);

    void setItemChecked(Object item, boolean checked);

    void uncheckAllItems();
}
