package com.solrafen.snappii.ui.view.MultilineEntry.factories;

import android.view.ViewGroup;

import com.solrafen.snappii.ui.view.MultilineEntry.presenters.ItemPresenter;

public interface ItemFactory {
    ItemPresenter createPresenter(ViewGroup parent);
}
