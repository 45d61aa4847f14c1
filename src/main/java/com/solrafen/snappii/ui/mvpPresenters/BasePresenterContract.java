package com.solrafen.snappii.ui.mvpPresenters;

/**
 * A presenter that a view is given through its setPresenter.
 */
public interface BasePresenterContract {
}
