/*
 * Button that maps product fields to shopping cart fields, reading the mapping from its JSON once
 * when it is constructed.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AddToCartButton extends SnappiiButton{
	
	/**
	 * Links a cart field name (itemId, name, price, description or image) to the id of the product
	 * field that supplies it.
	 */
	public static class ShoppingCartMappingItem{
		public String shoppingCartFieldId;
		public String productsFieldId;
		
		public ShoppingCartMappingItem(String shoppingCartFieldId, String productsFieldId) {
			this.shoppingCartFieldId = shoppingCartFieldId;
			this.productsFieldId = productsFieldId;
		}
	}

	/**
	 * JSON keys whose values are product field ids.
	 */
	public final String ITEM_ID_FIELD = "itemIdFieldId";
	public final String ITEM_NAME_FIELD = "itemNameFieldId";
	public final String ITEM_PRICE_FIELD = "itemPriceFieldId";
	public final String ITEM_DESC_FIELD = "itemDescFieldId";
	public final String ITEM_IMAGE_FIELD = "itemImageFieldId";

	private List shoppingCartMapping;

	public AddToCartButton(Control c, JsonObject o) {
		super(c);
		
		parseFromJson(o);
	}
	
	/**
	 * Builds a new list on each call, always in the order id, name, price, description, image. A
	 * missing key just leaves its pair out, so the list may be empty; for example, JSON with only
	 * itemPriceFieldId "7" gives the single pair ("price", "7").
	 */
	private void parseFromJson(JsonObject o){
		shoppingCartMapping = new ArrayList();
		
		if(o.has(ITEM_ID_FIELD)){
			shoppingCartMapping.add(new ShoppingCartMappingItem("itemId", o.get(ITEM_ID_FIELD).getAsString()));
		}
		if(o.has(ITEM_NAME_FIELD)){
			shoppingCartMapping.add(new ShoppingCartMappingItem("name", o.get(ITEM_NAME_FIELD).getAsString()));
		}
		if(o.has(ITEM_PRICE_FIELD)){
			shoppingCartMapping.add(new ShoppingCartMappingItem("price", o.get(ITEM_PRICE_FIELD).getAsString()));
		}
		if(o.has(ITEM_DESC_FIELD)){
			shoppingCartMapping.add(new ShoppingCartMappingItem("description", o.get(ITEM_DESC_FIELD).getAsString()));
		}
		if(o.has(ITEM_IMAGE_FIELD)){
			shoppingCartMapping.add(new ShoppingCartMappingItem("image", o.get(ITEM_IMAGE_FIELD).getAsString()));
		}
	}

	public List getShoppingCartMapping() {
		return shoppingCartMapping;
	}
	
	
}
