/*
 * Item-set input that also keeps the id of a list control, an empty string until it is set.
 */
package com.solrafen.snappii.config.controls;

abstract public class AbstractListInput extends AbstractItemsSetInput {

	private String listControlId = "";

	public AbstractListInput(Control c) {
		super(c);
	}

	public String getListControlId() {
		return listControlId;
	}

	public void setListControlId(String listControlId) {
		this.listControlId = listControlId;
	}
	
}
