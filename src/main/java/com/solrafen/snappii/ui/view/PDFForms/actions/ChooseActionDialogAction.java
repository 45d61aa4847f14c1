/*
 * Opens a menu dialog listing a nested set of actions, and hands the caller's listener to that
 * dialog to receive whichever one is picked.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import android.content.Context;

import com.solrafen.snappii.ui.view.PDFForms.MenuDialog;

import java.util.List;

public class ChooseActionDialogAction extends MenuAction {

	protected List<MenuAction> actions;
	private MenuDialog.ActionSelectedListener actionSelectedListener;
	private Context context;

	public ChooseActionDialogAction(Context context, String title, List<MenuAction> actions, MenuDialog.ActionSelectedListener actionSelectedListener) {
		super(title);
		this.actions = actions;
		this.actionSelectedListener = actionSelectedListener;
		this.context = context;
	}

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public void run() {
		// A new dialog is built on each run from the list held at construction.
		MenuDialog menu = new MenuDialog(context, actions);
		menu.setActionSelectListener(actionSelectedListener);
		menu.show();
	}
}
