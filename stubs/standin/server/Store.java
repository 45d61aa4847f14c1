/*
 * STAND-IN server's data, kept in memory: seeded from stubs/server-data/ (config.json, appinfo.json,
 * localizations.json, data.json) and changed by the requests; nothing is written back.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {
    final Path dataDir;
    volatile String baseUrl = "http://127.0.0.1:8080/";

    final JsonObject config;
    final JsonObject appInfo;
    final JsonObject localizations;
    /** rows of each data source id, in insertion order */
    final Map<Integer, List<JsonObject>> rows = new HashMap<>();
    final List<JsonObject> users = new ArrayList<>();
    final Map<Integer, String> passwordHashes = new HashMap<>();
    final List<JsonObject> questions = new ArrayList<>();
    final List<JsonObject> reviews = new ArrayList<>();
    final List<JsonObject> deals = new ArrayList<>();
    final Set<String> readDeals = new HashSet<>();
    final List<JsonObject> qrCodes = new ArrayList<>();
    final List<JsonObject> coupons = new ArrayList<>();
    final Map<String, Integer> couponScans = new HashMap<>();
    final Set<String> redeemedCoupons = new HashSet<>();
    final List<JsonObject> taxRates = new ArrayList<>();
    final List<JsonObject> webPages = new ArrayList<>();
    /** The card processor declines every charge; only a test may set this to accept them. */
    public volatile boolean acceptCharges;
    final List<JsonObject> categories = new ArrayList<>();
    final List<JsonObject> businesses = new ArrayList<>();
    final List<JsonObject> submissions = new ArrayList<>();
    final List<JsonObject> actions = new ArrayList<>();
    final List<JsonObject> purchases = new ArrayList<>();
    final Map<Integer, List<JsonObject>> cards = new HashMap<>();
    final Set<String> oauthSignIns = new HashSet<>();
    final Map<String, String> amazonTokens = new HashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> reports = new HashMap<>();
    final AtomicInteger ids = new AtomicInteger(1000);

    Store(Path dataDir) {
        this.dataDir = dataDir;
        config = readObject("config.json");
        appInfo = readObject("appinfo.json");
        // one source for the app's texts: the file the app ships (src/main/assets), unless the data folder has its own
        Path assets = dataDir.resolve("../../src/main/assets/localizations.json").normalize();
        localizations = Files.exists(dataDir.resolve("localizations.json")) || !Files.exists(assets)
                ? readObject("localizations.json") : readObject(assets);
        JsonObject data = readObject("data.json");
        if (data.has("dataSources")) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("dataSources").entrySet()) {
                List<JsonObject> list = rows(Integer.parseInt(entry.getKey()));
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    list.add(Rows.newRow(this, row.getAsJsonObject(), ""));
                }
            }
        }
        for (JsonObject user : list(data, "users")) {
            String password = user.remove("password").getAsString();
            addUser(user, password);
        }
        questions.addAll(list(data, "questions"));
        reviews.addAll(list(data, "reviews"));
        deals.addAll(list(data, "deals"));
        qrCodes.addAll(list(data, "qrCodes"));
        coupons.addAll(list(data, "coupons"));
        categories.addAll(list(data, "categories"));
        businesses.addAll(list(data, "businesses"));
        webPages.addAll(list(data, "webPages"));
        taxRates.addAll(list(data, "taxRates"));
    }

    private JsonObject readObject(String name) {
        return readObject(dataDir.resolve(name));
    }

    private static JsonObject readObject(Path file) {
        try {
            return Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static List<JsonObject> list(JsonObject data, String name) {
        List<JsonObject> result = new ArrayList<>();
        if (data.has(name)) {
            for (JsonElement element : data.getAsJsonArray(name)) {
                result.add(element.getAsJsonObject());
            }
        }
        return result;
    }

    synchronized List<JsonObject> rows(int dataSourceId) {
        return rows.computeIfAbsent(dataSourceId, id -> new ArrayList<>());
    }

    String processorUrl() {
        return baseUrl + "processor";
    }

    /** The config as served: the app's processor URL is this server's. */
    JsonObject servedConfig() {
        JsonObject served = config.deepCopy();
        served.addProperty("requestProcessorUrl", processorUrl());
        return served;
    }

    /** The data source of the config with this id, or null. */
    JsonObject dataSource(int id) {
        if (config.has("dataSources")) {
            for (JsonElement element : config.getAsJsonArray("dataSources")) {
                JsonObject dataSource = element.getAsJsonObject();
                if (dataSource.has("id") && dataSource.get("id").getAsInt() == id) {
                    return dataSource;
                }
            }
        }
        return null;
    }

    synchronized JsonObject addUser(JsonObject user, String password) {
        int id = user.has("id") ? user.get("id").getAsInt() : ids.incrementAndGet();
        user.addProperty("id", id);
        if (!user.has("userGuid")) {
            user.addProperty("userGuid", UUID.randomUUID().toString());
        }
        for (String key : new String[]{"email", "name", "phone", "memberId", "company", "companyId"}) {
            if (!user.has(key)) {
                user.addProperty(key, "");
            }
        }
        if (!user.has("userType")) {
            user.addProperty("userType", "registered");
        }
        if (!user.has("activated")) {
            user.addProperty("activated", true);
        }
        if (!user.has("location")) {
            JsonObject location = new JsonObject();
            location.addProperty("latitude", "");
            location.addProperty("longitude", "");
            location.addProperty("locationName", "");
            user.add("location", location);
        }
        users.add(user);
        passwordHashes.put(id, hash(id, password));
        return user;
    }

    synchronized JsonObject userById(int id) {
        return users.stream().filter(u -> u.get("id").getAsInt() == id).findFirst().orElse(null);
    }

    synchronized JsonObject userByEmail(String email) {
        return users.stream().filter(u -> u.get("email").getAsString().equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    boolean checkPassword(JsonObject user, String password) {
        int id = user.get("id").getAsInt();
        return password != null && hash(id, password).equals(passwordHashes.get(id));
    }

    void setPassword(JsonObject user, String password) {
        int id = user.get("id").getAsInt();
        passwordHashes.put(id, hash(id, password));
    }

    private static String hash(int salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a file and gives its URL on this server. */
    synchronized String putFile(String name, byte[] content) {
        String key = ids.incrementAndGet() + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, content);
        return baseUrl + "files/" + key;
    }

    synchronized StandInServer.Res file(String key) {
        byte[] content = files.get(key);
        if (content == null) {
            return StandInServer.Res.text(404, "Not found");
        }
        return new StandInServer.Res(200, contentType(key), content);
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".xls")) return "application/vnd.ms-excel";
        if (lower.endsWith(".xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
        if (lower.endsWith(".xml") || lower.endsWith(".rss")) return "text/xml; charset=utf-8";
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".js")) return "application/javascript";
        if (lower.endsWith(".css")) return "text/css";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".ttf")) return "font/ttf";
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    synchronized JsonArray submissionsJson() {
        JsonArray array = new JsonArray();
        submissions.forEach(array::add);
        return array;
    }

    /** The date form the app parses from the server: "M/d/yyyy h:m:s a", GMT. */
    static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy h:m:s a", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
