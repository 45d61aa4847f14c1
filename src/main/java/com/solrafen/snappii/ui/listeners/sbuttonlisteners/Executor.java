package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

/**
 * The action of a button or input: what happens when the control is pressed.
 */
public interface Executor {

    void execute();
}
