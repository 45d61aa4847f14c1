/*
 * STAND-IN server's answers for the map and search services the app's GoogleLocalSearch and map
 * views call (their base address is the server URL setting): static map images, nearby places and
 * place details from the businesses the Store keeps, and a web search over its web pages.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import standin.server.StandInServer.Req;
import standin.server.StandInServer.Res;

class Web {
    private final Store store;

    Web(Store store) {
        this.store = store;
    }

    Res route(Req req) throws IOException {
        switch (req.path) {
            case "/maps/api/staticmap":
                return staticMap(req.param("size", "320x240"));
            case "/maps/api/place/nearbysearch/json":
                return Res.json(nearby(req));
            case "/maps/api/place/details/json":
                return Res.json(details(req.param("reference", "")));
            case "/search/json":
                return Res.json(search(req.param("q", "")));
            default:
                return null;
        }
    }

    /** A plain map tile: light ground with the marker in the middle. */
    private static Res staticMap(String size) throws IOException {
        String[] wh = size.split("x");
        int width = clamp(wh[0]);
        int height = clamp(wh.length > 1 ? wh[1] : wh[0]);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8E4D8));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0xD32F2F));
        int r = Math.max(3, Math.min(width, height) / 20);
        g.fillOval(width / 2 - r, height / 2 - r, 2 * r, 2 * r);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Res(200, "image/png", out.toByteArray());
    }

    private static int clamp(String text) {
        try {
            return Math.max(1, Math.min(1280, Integer.parseInt(text.trim())));
        } catch (NumberFormatException e) {
            return 320;
        }
    }

    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    private static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double[] where(JsonObject business) {
        return point(Rows.text(business.get("latitude")) + "," + Rows.text(business.get("longitude")));
    }

    private static JsonObject geometry(JsonObject business) {
        JsonObject location = new JsonObject();
        double[] at = where(business);
        location.addProperty("lat", at == null ? 0 : at[0]);
        location.addProperty("lng", at == null ? 0 : at[1]);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        return geometry;
    }

    /** The businesses within the radius whose name, description or category holds the keyword, nearest first. */
    private JsonObject nearby(Req req) {
        double[] here = point(req.param("location", ""));
        double radius = 50000;
        try {
            radius = Double.parseDouble(req.param("radius", "50000"));
        } catch (NumberFormatException ignored) {
            // the default radius
        }
        String keyword = req.param("keyword", req.param("query", "")).toLowerCase(Locale.US);
        List<JsonObject> found = new ArrayList<>();
        synchronized (store) {
            for (JsonObject business : store.businesses) {
                double[] at = where(business);
                String category = store.categories.stream().filter(c -> Rows.text(c.get("id")).equals(Rows.text(business.get("categoryId"))))
                        .map(c -> Rows.text(c.get("name"))).findFirst().orElse("");
                String text = (Rows.text(business.get("name")) + " " + Rows.text(business.get("description")) + " " + category).toLowerCase(Locale.US);
                if ((here == null || (at != null && meters(here, at) <= radius)) && text.contains(keyword)) {
                    found.add(business);
                }
            }
        }
        if (here != null) {
            found.sort(Comparator.comparingDouble(b -> meters(here, where(b))));
        }
        JsonArray results = new JsonArray();
        for (JsonObject business : found) {
            JsonObject place = new JsonObject();
            place.addProperty("name", Rows.text(business.get("name")));
            place.addProperty("vicinity", Rows.text(business.get("address")));
            place.add("geometry", geometry(business));
            place.addProperty("reference", Rows.text(business.get("id")));
            place.addProperty("icon", Rows.text(business.get("imageUrl")));
            results.add(place);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        return answer;
    }

    private JsonObject details(String reference) {
        JsonObject answer = new JsonObject();
        JsonObject business;
        synchronized (store) {
            business = store.businesses.stream().filter(b -> Rows.text(b.get("id")).equals(reference)).findFirst().orElse(null);
        }
        if (business == null) {
            answer.addProperty("status", "NOT_FOUND");
            return answer;
        }
        JsonObject result = new JsonObject();
        result.addProperty("name", Rows.text(business.get("name")));
        result.addProperty("formatted_address", Rows.text(business.get("address")));
        result.addProperty("formatted_phone_number", Rows.text(business.get("phone")));
        result.addProperty("website", Rows.text(business.get("website")));
        result.add("geometry", geometry(business));
        answer.addProperty("status", "OK");
        answer.add("result", result);
        return answer;
    }

    /** The web pages whose title or snippet holds every word of the query; "site:x" keeps the links that hold x. */
    private JsonObject search(String query) {
        List<String> words = new ArrayList<>();
        String site = null;
        for (String word : query.toLowerCase(Locale.US).split("\\s+")) {
            if (word.startsWith("site:")) {
                site = word.substring(5);
            } else if (!word.isEmpty()) {
                words.add(word);
            }
        }
        JsonArray items = new JsonArray();
        synchronized (store) {
            for (JsonObject page : store.webPages) {
                String link = Rows.text(page.get("link"));
                String text = (Rows.text(page.get("title")) + " " + Rows.text(page.get("snippet"))).toLowerCase(Locale.US);
                if ((site == null || link.toLowerCase(Locale.US).contains(site)) && words.stream().allMatch(text::contains)) {
                    JsonObject item = page.deepCopy();
                    item.addProperty("link", link);
                    items.add(item);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }
}
