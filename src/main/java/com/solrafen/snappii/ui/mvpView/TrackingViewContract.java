package com.solrafen.snappii.ui.mvpView;

import com.solrafen.snappii.ui.mvpPresenters.BasePresenterContract;

/**
 * A geotracking button as its presenter drives it.
 */
public interface TrackingViewContract {
    void refresh();

    void setDisabled(boolean disabled);

    void setHidden(boolean hidden);

    void setIcon(String icon);

    void setIcon(String icon, String label);

    void setPresenter(BasePresenterContract presenter);

    void setText(String text);
}
