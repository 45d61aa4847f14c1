package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * The user's saved payment cards ("AdvancedCardInput"): a list to choose from and a card form
 * ("cardView") whose inputs the "...CtrlId" keys name.
 */
public class CardInput extends AbstractListInput {

    private String placeholder = "";
    private String cardNumberCtrlId = "";
    private String expMonthCtrlId = "";
    private String expYearCtrlId = "";
    private String cvcCtrlId = "";
    private String cardholderNameCtrlId = "";

    public CardInput(Control control) {
        super(control);
    }

    @Override
    protected String getFormViewKey() {
        return "cardView";
    }

    @Override
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        super.parseFromJson(json, config, gson);
        placeholder = getString(json, "placeHolder", placeholder);
        cardNumberCtrlId = getString(json, "cardNumberCtrlId", cardNumberCtrlId);
        expMonthCtrlId = getString(json, "expMonthCtrlId", expMonthCtrlId);
        expYearCtrlId = getString(json, "expYearCtrlId", expYearCtrlId);
        cvcCtrlId = getString(json, "cvcCtrlId", cvcCtrlId);
        cardholderNameCtrlId = getString(json, "cardholderNameCtrlId", cardholderNameCtrlId);
    }

    private static String getString(JsonObject json, String key, String defaultValue) {
        JsonElement element = json.get(key);
        return element != null && !element.isJsonNull() ? element.getAsString() : defaultValue;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getCardNumberCtrlId() {
        return cardNumberCtrlId;
    }

    public String getExpMonthCtrlId() {
        return expMonthCtrlId;
    }

    public String getExpYearCtrlId() {
        return expYearCtrlId;
    }

    public String getCvcCtrlId() {
        return cvcCtrlId;
    }

    public String getCardholderNameCtrlId() {
        return cardholderNameCtrlId;
    }
}
