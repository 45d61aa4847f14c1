/*
 * Button that saves a record into a favorites data source, with every setting read once from the
 * button's JSON in the constructor. It holds the target data source, whether a name may be entered
 * and its default, the storage mode, which detail view to show, a remove icon and title, and a
 * mapping from favorites fields to parent record fields.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.utils.FavoritesUtils.DetailViewType;
import com.solrafen.snappii.utils.FavoritesUtils.FavoritesMode;

import java.util.ArrayList;
import java.util.List;

public class AddToFavoritesButton extends SnappiiButton {
	/**
	 * Stays 0, the int default, when favoritesDataSourceId is absent.
	 */
	private int dataSourceId;
	private boolean allowEnterName;
	private String nameDefaultValue;
	private DetailViewType detailViewType;
	private List favoritesMapping;
	private FavoritesMode favoritesMode;
	
	private String removeImageUrl;
	private String removeTitle;
	
	public AddToFavoritesButton(SnappiiButton sButton, JsonObject o, Config config) {
		super(sButton);
		
		if(o.has("favoritesDataSourceId")){
			dataSourceId = o.get("favoritesDataSourceId").getAsInt();
		}

        if(o.has("removeImageUrl")){
            removeImageUrl = o.get("removeImageUrl").getAsString();
        }

        if(o.has("removeTitle")){
            removeTitle = o.get("removeTitle").getAsString();
        }
		
		if(o.has("nameDefaultValue")){
			nameDefaultValue = o.get("nameDefaultValue").getAsString();
		}
		if(o.has("allowEnterName")){
			// Only the integer 1 allows entering a name; an absent key leaves it false.
			allowEnterName = o.get("allowEnterName").getAsInt() == 1;
		}
		// An absent favoritesMode falls back to COPY and an absent detailViewToShow to PARENT;
		// present values go through fromString.
		favoritesMode = o.has("favoritesMode") ?
				FavoritesMode.fromString(o.get("favoritesMode").getAsString()) :
				FavoritesMode.COPY;
		
		detailViewType = o.has("detailViewToShow") ?
				 DetailViewType.fromString(o.get("detailViewToShow").getAsString()) :
				 DetailViewType.PARENT;

		// The mapping stays null unless the key holds an array. Each element must be an object
		// with both favoritesFieldId and parentFieldId, or the get and getAsString chain throws.
		if(o.has("favoritesMapping")){
			if(o.get("favoritesMapping").isJsonArray()){
				JsonArray jMappings = o.get("favoritesMapping").getAsJsonArray();
				favoritesMapping = new ArrayList();
				for(JsonElement e : jMappings){
					FavoritesMappingItem item = new FavoritesMappingItem();
					item.favoritesFieldId = e.getAsJsonObject().get("favoritesFieldId").getAsString();
					item.parentFieldId = e.getAsJsonObject().get("parentFieldId").getAsString();
					favoritesMapping.add(item);
				}
			}
		}
	}
	
	/**
	 * Pairs a field of the favorites data source with the parent record field that fills it.
	 */
	public static class FavoritesMappingItem{
		public String favoritesFieldId;
		public String parentFieldId;
	}
	

	public int getDataSourceId() {
		return dataSourceId;
	}
	
	public DetailViewType getDetailViewType() {
		return detailViewType;
	}

	public List getFavoritesMapping() {
		return favoritesMapping;
	}
	
	public FavoritesMode getFavoritesMode() {
		return favoritesMode;
	}

	public String getNameDefaultValue() {
		return nameDefaultValue;
	}
	
	public boolean isAllowEnterName() {
		return allowEnterName;
	}

    public String getRemoveImageUrl() {
        return removeImageUrl;
    }

    public String getRemoveTitle() {
        return removeTitle;
    }
}
