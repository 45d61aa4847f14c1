/*
 * Item-set input read from the "tableInputView" object. Besides the nested form the parent parses,
 * it reads a data source id and two button flags, and it passes auto-fill changes down to the
 * nested form inputs.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public abstract class AbstractTableInput extends AbstractItemsSetInput {
	/**
	 * Stays -1 unless tableInputView supplies dataSourceId.
	 */
	private int dataSourceId = -1;
	private boolean showClearButton = false;
	private boolean showResetButton = false;

	public AbstractTableInput(SnappiiButton button) {
		super(button);
	}
	
	public int getDataSourceId() {
		return dataSourceId;
	}
	
	@Override
	protected String getFormViewKey() {
		return "tableInputView";
	}

	public boolean isShowClearButton() {
		return showClearButton;
	}

	public boolean isShowResetButton() {
		return showResetButton;
	}

	@Override
	public void parseFromJson(JsonObject oElement, Config config, Gson gson) {
		super.parseFromJson(oElement, config, gson);
		if(oElement.has("tableInputView")) {
			JsonObject tableInputViewObject = oElement.get("tableInputView").getAsJsonObject();
			if(tableInputViewObject.has("dataSourceId")) {
				dataSourceId = tableInputViewObject.get("dataSourceId").getAsInt();
			}

			if(tableInputViewObject.has("showClearButton")) {
				// The flags are stored as integers, and only 1 means true, so 0 or 2 both give
				// false; a missing key keeps the false default.
				showClearButton = tableInputViewObject.get("showClearButton").getAsInt() == 1;
			}
			if(tableInputViewObject.has("showResetButton")) {
				showResetButton = tableInputViewObject.get("showResetButton").getAsInt() == 1;
			}
		}
	}

	/**
	 * Applies the same setting to each nested control that is a FormInput and skips the others.
	 */
	@Override
	public void setEnableAutoFill(boolean enableAutoFill) {
		super.setEnableAutoFill(enableAutoFill);
		if (this.getControls() != null) {
			for (Control c : this.getControls()) {
				if (c instanceof FormInput) {
					((FormInput) c).setEnableAutoFill(enableAutoFill);
				}
			}
		}
	}
}
