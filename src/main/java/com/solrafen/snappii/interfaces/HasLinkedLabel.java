package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.ui.view.SView;

public interface HasLinkedLabel {
    SView getLinkedLabel();

    void setLinkedLabel(SView linkedLabel);
}
