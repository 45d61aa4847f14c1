package com.solrafen.snappii.ui.view;

/**
 * A view that started an activity for a result and receives it as an {@link SBundle}; returns true when it handled it.
 */
public interface WaitActivityResult {
    boolean onActivityResult(SBundle bundle);
}
