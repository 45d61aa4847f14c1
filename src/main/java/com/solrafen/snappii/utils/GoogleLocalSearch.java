package com.solrafen.snappii.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Address;
import com.solrafen.snappii.config.controls.Business;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Places near a point, a place's details and a web search, asked of the app's server
 * (SnappiiApplication.getServerUrl()) in the Google Places web service's form:
 * maps/api/place/nearbysearch/json?location=lat,lng&radius=m&keyword=q -> {"status", "results": [{"name",
 * "vicinity", "geometry": {"location": {"lat", "lng"}}, "reference", "icon"}]};
 * maps/api/place/details/json?reference=r -> {"status", "result": {"name", "formatted_address",
 * "formatted_phone_number", "international_phone_number", "website", "url", "geometry"}};
 * search/json?q=text -> {"items": [{"title", "link", "snippet"}]}.
 */
public class GoogleLocalSearch {
    private static final int RADIUS_METERS = 5000;

    public static Business addInfoToBusiness(Business business, String response) {
        JsonObject root = JsonParser.parseString(response).getAsJsonObject();
        JsonObject result = root.has("result") && root.get("result").isJsonObject() ? root.getAsJsonObject("result") : null;
        if (result == null) {
            return business;
        }
        String phone = string(result, "formatted_phone_number");
        if (phone.isEmpty()) {
            phone = string(result, "international_phone_number");
        }
        if (!phone.isEmpty() && business.getPhones().isEmpty()) {
            business.getPhones().add(new Business.Phone(phone, ""));
        }
        String website = string(result, "website");
        if (!website.isEmpty()) {
            business.setUrl(website);
        }
        String address = string(result, "formatted_address");
        if (!address.isEmpty()) {
            double[] point = location(result);
            business.getAddresses().clear();
            business.getAddresses().add(new Address(address, point[0], point[1]));
        }
        return business;
    }

    public static List<Business> getBusinessesList(String response) {
        List<Business> businesses = new ArrayList<>();
        JsonObject root = JsonParser.parseString(response).getAsJsonObject();
        JsonArray results = root.has("results") ? root.getAsJsonArray("results") : new JsonArray();
        for (JsonElement element : results) {
            JsonObject place = element.getAsJsonObject();
            Business business = new Business();
            business.setName(string(place, "name"));
            business.setLogo(string(place, "icon"));
            String reference = string(place, "reference");
            business.setGoogleReference(reference.isEmpty() ? string(place, "place_id") : reference);
            double[] point = location(place);
            String address = string(place, "vicinity");
            business.getAddresses().add(new Address(address.isEmpty() ? string(place, "formatted_address") : address, point[0], point[1]));
            businesses.add(business);
        }
        return businesses;
    }

    public static String getNearByUrl(double latitude, double longitude, String query) {
        return SnappiiApplication.getServerUrl() + "maps/api/place/nearbysearch/json?location="
                + String.format(Locale.US, "%.6f,%.6f", latitude, longitude) + "&radius=" + RADIUS_METERS
                + "&keyword=" + encode(query);
    }

    public static String getPlaceDetailsUrl(String reference) {
        return SnappiiApplication.getServerUrl() + "maps/api/place/details/json?reference=" + encode(reference);
    }

    /**
     * Web pages found for the text: Businesses with the page's title as name, its link as URL and
     * its snippet as description.
     */
    public static List<Business> getResultsByGoogleSearch(String response) {
        List<Business> sites = new ArrayList<>();
        JsonObject root = JsonParser.parseString(response).getAsJsonObject();
        JsonArray items = root.has("items") ? root.getAsJsonArray("items") : new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            Business site = new Business();
            site.setName(string(item, "title"));
            site.setUrl(string(item, "link"));
            site.setDescription(string(item, "snippet"));
            sites.add(site);
        }
        return sites;
    }

    /**
     * @param encodedQuery the search text, already URL-encoded
     */
    public static String getWebSearchUrl(String encodedQuery) {
        return SnappiiApplication.getServerUrl() + "search/json?q=" + encodedQuery;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text != null ? text : "", StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double[] location(JsonObject place) {
        try {
            JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
            return new double[]{location.get("lat").getAsDouble(), location.get("lng").getAsDouble()};
        } catch (RuntimeException e) {
            return new double[]{0, 0};
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public interface SearchResultParser {
        List parse(String response) throws Exception;
    }
}
