package com.solrafen.snappii.ui.view.PDFForms.actions;

import com.solrafen.snappii.ui.view.PDFForms.PdfField;

/**
 * A menu action on one field of a PDF form.
 */
public abstract class ItemMenuAction extends MenuAction {

	private static final long serialVersionUID = 1L;

	private final PdfField itemOptions;

	public ItemMenuAction(String title, PdfField itemOptions) {
		super(title);
		this.itemOptions = itemOptions;
	}

	public PdfField getItemOptions() {
		return itemOptions;
	}
}
