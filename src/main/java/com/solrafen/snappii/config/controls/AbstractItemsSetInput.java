/*
 * Base for form inputs whose content is a nested form of controls read from JSON. parseFromJson
 * finds the object under the subclass's getFormViewKey, takes "title" as the label and
 * "initNavigationBarTitle" as the title, and builds each control through ControlParser. getPages
 * wraps those controls into a single page when no pages are set yet and stores it with setPages,
 * so later calls reuse it.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ControlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractItemsSetInput extends FormInput {

	public AbstractItemsSetInput(Control c) {
		super(c);
	}
	
    /**
     * Name of the JSON member holding the nested form, for example "tableInputView" in
     * AbstractTableInput.
     */
    protected abstract String getFormViewKey();

	/** The item form's controls make one page. */
	@Override
	public List<SnappiiPage> getPages() {
		List<SnappiiPage> pages = super.getPages();
		if (pages == null && getControls() != null) {
			pages = Collections.singletonList(new SnappiiPage(getTitle(), getControls()));
			setPages(pages);
		}
		return pages;
	}
	
	/**
	 * Gives an empty list for null or a primitive, one entry for a single object and one per
	 * element for an array; array elements must be objects, or getAsJsonObject throws.
	 */
	protected List getJsonArray(JsonElement element){  
		List list = new ArrayList();
		if (element == null) return list;
		//this is because the returned record may be an object instead of array, but the code down here
		//works with array json only 
		if (element.isJsonArray()) {
			JsonArray valuesArray = element.getAsJsonArray();
			for (int i = 0; i < valuesArray.size(); i++) {
				list.add(valuesArray.get(i).getAsJsonObject());
			}
		} else if (element.isJsonObject()){
			list.add(element.getAsJsonObject());
		}
		return list;
	}

    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        String formViewKey = getFormViewKey();
        if (json.has(formViewKey)) {
            JsonObject formViewObject = json.get(formViewKey).getAsJsonObject();

            if (formViewObject.has("title")) {
                setLabel(formViewObject.get("title").getAsString());
            }

            if (formViewObject.has("initNavigationBarTitle")) {
                setTitle(formViewObject.get("initNavigationBarTitle").getAsString());
            }


            // The controls are replaced by a new list, empty when "controls" is absent; when the
            // form key itself is missing, the existing controls stay untouched.
            List<Control> controls = new ArrayList<Control>();
            JsonElement controlsElement = formViewObject.get("controls");
            if (controlsElement != null) {
                for (JsonObject o : (List<JsonObject>) getJsonArray(controlsElement)) {
                    controls.add(ControlParser.parse(o, gson, config));
                }
            }
            setControls(controls);
        }
    }
}
