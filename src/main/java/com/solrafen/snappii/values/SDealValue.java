package com.solrafen.snappii.values;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A deal (notification) of the app's server.
 */
public class SDealValue extends SValue {
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String notificationText;
    private String notificationImage;
    private String notificationURL;
    private String date;
    private boolean unread;

    public SDealValue() {
    }

    /**
     * Reads the getDeals answer: {"result": {"total": N, "deals": [{"id", "title", "text",
     * "imageUrl", "url", "date", "isUnread"}]}} (the "result" wrapper may be left out).
     */
    public static List<SDealValue> getDealsFromJson(String response) {
        List<SDealValue> deals = new ArrayList<>();
        try {
            JsonObject root = JsonParser.parseString(response).getAsJsonObject();
            if (root.has("result") && root.get("result").isJsonObject()) {
                root = root.getAsJsonObject("result");
            }
            JsonArray array = root.has("deals") ? root.getAsJsonArray("deals") : new JsonArray();
            for (JsonElement element : array) {
                JsonObject json = element.getAsJsonObject();
                SDealValue deal = new SDealValue();
                deal.id = json.has("id") ? json.get("id").getAsInt() : 0;
                deal.title = string(json, "title");
                deal.notificationText = string(json, "text");
                deal.notificationImage = string(json, "imageUrl");
                deal.notificationURL = string(json, "url");
                deal.date = string(json, "date");
                deal.unread = json.has("isUnread") && !json.get("isUnread").isJsonNull() && json.get("isUnread").getAsBoolean();
                deal.setTextValue(deal.title);
                deals.add(deal);
            }
        } catch (RuntimeException e) {
            Timber.e(e);
        }
        return deals;
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    @Override
    public SDealValue clone(String controlId) {
        return (SDealValue) super.clone(controlId);
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public String getNotificationImage() {
        return notificationImage;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getNotificationURL() {
        return notificationURL;
    }

    public String getTitle() {
        return title;
    }

    public boolean isUnread() {
        return unread;
    }
}
