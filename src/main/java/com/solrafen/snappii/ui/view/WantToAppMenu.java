/*
 * Supplies a raw list of custom menu items.
 */
package com.solrafen.snappii.ui.view;

import java.util.List;

public interface WantToAppMenu {
    List getCustomMenuItem();
}
