package com.solrafen.snappii.ui.applayouts;

/**
 * Makes the navigation (bottom tab bar or side drawer) that the config asks for.
 */
public interface NavigationFactory {
    NavigationPresenter createPresenter(RootViewHolderImpl rootViewHolder);
}
