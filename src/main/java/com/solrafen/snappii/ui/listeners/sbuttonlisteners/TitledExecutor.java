package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

/**
 * An action offered under a title in a choice of actions (ChooseActionListener).
 */
public interface TitledExecutor extends Executor {

    String getTitle();
}
