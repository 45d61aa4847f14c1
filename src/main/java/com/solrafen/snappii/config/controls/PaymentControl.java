package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.database.DataSourceManager;

/**
 * A payment form: where the amount comes from ("paymentSourceType": inputFields, currentDataSource
 * or shoppingCart) and, for the first two, which inputs or fields hold the item id, the total amount
 * and the description. "submitParentForm" submits the form that opened it once paid.
 */
public class PaymentControl extends UniversalFormControl {

    private String paymentSourceType = "inputFields";
    private String itemIdField = "";
    private String totalAmountField = "";
    private String descriptionField = "";
    private boolean submitParentForm;

    public PaymentControl(JsonObject json) {
        super();
        parseFromJson(json);
    }

    public PaymentControl(Control control, JsonObject json) {
        super(control);
        parseFromJson(json);
    }

    private void parseFromJson(JsonObject json) {
        paymentSourceType = getString(json, "paymentSourceType", paymentSourceType);
        itemIdField = stripBrackets(getString(json, "itemIdField", itemIdField));
        totalAmountField = stripBrackets(getString(json, "totalAmountField", totalAmountField));
        descriptionField = stripBrackets(getString(json, "descriptionField", descriptionField));
        JsonElement submitParent = json.get("submitParentForm");
        submitParentForm = submitParent != null && "1".equals(submitParent.getAsString());
    }

    private static String getString(JsonObject json, String key, String defaultValue) {
        JsonElement element = json.get(key);
        return element != null && !element.isJsonNull() ? element.getAsString() : defaultValue;
    }

    private static String stripBrackets(String value) {
        return value.replace("<", "").replace(">", "");
    }

    public String getPaymentSourceType() {
        return paymentSourceType;
    }

    public String getItemIdField() {
        return itemIdField;
    }

    public String getTotalAmountField() {
        return totalAmountField;
    }

    public String getDescriptionField() {
        return descriptionField;
    }

    public boolean isSubmitParentForm() {
        return submitParentForm;
    }

    /**
     * Drops the cached data-source rows, among them the user's saved cards, so the next payment
     * loads them again.
     */
    public void clearUserCards() {
        DataSourceManager.getInstance().clearCache();
    }
}
