/*
 * Lets a fragment add or clear custom menu items on its host and turn the save menu option on or
 * off.
 */
package com.solrafen.snappii.ui.fragments;

import com.solrafen.snappii.ui.CustomMenuItem;

import java.util.List;

public interface AppMenuProvider {

	void addCustomMenuItem(CustomMenuItem menuItem);
	void addCustomMenuItems(List<CustomMenuItem> itemList);

	void clearAllCustomMenuItems();

	void enableSaveOptionMenu(boolean isEnabled);

}
