package com.solrafen.snappii.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.solrafen.snappii.config.WhereItem;

/**
 * Keeps one value of an advanced search condition ("single", "to", "distance"...) as typed.
 */
public class SearchValueChangeListener implements TextWatcher {
    private final WhereItem item;
    private final String valueName;

    public SearchValueChangeListener(WhereItem item, String valueName) {
        this.item = item;
        this.valueName = valueName;
    }

    @Override
    public void afterTextChanged(Editable s) {
        item.setQueryVarValue(valueName, s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
