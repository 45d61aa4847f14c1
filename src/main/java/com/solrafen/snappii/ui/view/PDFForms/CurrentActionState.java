package com.solrafen.snappii.ui.view.PDFForms;

import com.solrafen.snappii.ui.view.PDFForms.actions.MenuAction;

import java.io.Serializable;

/**
 * The field action that is running (it may wait for an activity's result) and where it was chosen: its index
 * in the field's actions (-2: among the default actions, at currentActionSubIndex) and the page (1 based).
 * The action itself is chosen again from those indexes when the state is restored.
 */
class CurrentActionState implements Serializable {
    private static final long serialVersionUID = 1L;

    transient MenuAction currentAction;
    int currentActionIndex = -1;
    int currentActionSubIndex = -1;
    int pageNumber;
}
