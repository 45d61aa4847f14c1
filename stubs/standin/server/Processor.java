/*
 * STAND-IN server's request processor: one handler per `cmd` that the app sends (NewSnappiiRequestor's
 * posts and the SnappiiApiClient commands), working on the Store. JSON answers for format=json
 * ({"result": ...}, or {"message":"Success","data": ...} for the API client's commands), XML otherwise;
 * errors as StandInServer.ApiError.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;
import standin.server.StandInServer.Res;

class Processor {
    /** the coupon request parameter's key (DECISIONS.md: the app's Encryptor undoes it) */
    static final byte[] COUPON_KEY = "StandInCouponKey".getBytes(StandardCharsets.US_ASCII);

    private final Store store;

    Processor(Store store) {
        this.store = store;
    }

    Res handle(Req req) throws Exception {
        String cmd = req.param("cmd", "");
        switch (cmd) {
            case "getAppInfo": return result(checkApp(req) ? store.appInfo : null);
            case "getAppConfig": checkApp(req); return result(store.servedConfig());
            case "getAppVersion": return result(appVersion());
            case "getLocalizableStrings": return result(store.localizations);
            case "listOperation": return result(Rows.execute(store, req.params, req.files.get("file")));
            case "packageRequest": return result(packageRequest(req));
            case "customListOperation": return result(customListOperation(req));
            case "submitForm": return data(submitForm(req));
            case "pdfFormSubmit": return result(pdfFormSubmit(req));
            case "getReportLink": return result(link(reportLink(req.required("reportId"))));
            case "sendDataItemsPDF": return result(sendDataItems(req));
            case "postActions": return postActions(req);
            case "userLogin": return data(login(req.required("email"), req.param("password")));
            case "customUserLogin": return data(login(req.required("login"), req.param("password")));
            case "userAdd": return data(userAdd(req));
            case "userUpdate": return data(userUpdate(req));
            case "userDelete": return data(userDelete(req));
            case "resendConfirmation": return result(resendConfirmation(req));
            case "resetPassword": return result(resetPassword(req));
            case "getQuestions": return Res.xml(questions(req.intParam("start", 0)));
            case "addQuestion": return Res.xml("<question><id>" + addQuestion(req) + "</id></question>");
            case "getResponses": return Res.xml(responses(req.intParam("questionId", -1)));
            case "addResponse": return Res.xml("<response><id>" + addResponse(req) + "</id></response>");
            case "getReviews": return result(reviews(req));
            case "addReview": return result(addReview(req));
            case "getDeals": return result(deals(req));
            case "markDealAsRead": return data(markDealAsRead(req));
            case "getQRCodes": return Res.xml(qrCodes(req));
            case "getCoupon": return Res.json(coupon(req, false));
            case "scanCoupon": return Res.json(coupon(req, true));
            case "getNearbyCategories": return Res.xml(categories(req.param("controlId", "")));
            case "getBusinesses": return Res.xml(businesses(req));
            case "verifyOAuth": return result(verifyOAuth(req));
            case "authorizeOAuth": return authorizeOAuth(req);
            case "logoutOAuth": return data(logoutOAuth(req));
            case "getAmazonToken": return result(amazonToken(req));
            case "getTaxAndShipping": return result(taxAndShipping(req));
            case "getUserCards": return result(userCards(req.intParam("userId", -1)));
            case "saveCard": return result(saveCard(req));
            case "editCard": return result(editCard(req));
            case "deleteSavedCard": return result(deleteCard(req));
            case "makePayment": return result(makePayment(req));
            case "sendSubscriptionInfo": return data(subscriptionInfo(req));
            default: throw new ApiError(1, "Unknown command: " + cmd);
        }
    }

    private static Res result(JsonElement value) {
        if (value == null) {
            throw new ApiError(5, "Not found");
        }
        JsonObject body = new JsonObject();
        body.add("result", value);
        return Res.json(body);
    }

    private static Res data(JsonElement value) {
        JsonObject body = new JsonObject();
        body.addProperty("message", "Success");
        body.add("data", value);
        return Res.json(body);
    }

    private static JsonObject link(String url) {
        JsonObject result = new JsonObject();
        result.addProperty("link", url);
        return result;
    }

    private static JsonObject object(String... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String str(JsonObject object, String key) {
        return Rows.text(object.get(key));
    }

    // ---- app ----

    /** The app asked for is the config's (by its numeric appDbId); another id is not found. */
    private boolean checkApp(Req req) {
        String id = req.param("appDbId");
        if (id != null && store.config.has("appDbId") && !id.equals(str(store.config, "appDbId"))) {
            throw new ApiError(5, "No app with id " + id);
        }
        return true;
    }

    private JsonObject appVersion() {
        JsonObject version = new JsonObject();
        version.addProperty("version", str(store.config, "appVersion"));
        version.addProperty("appState", str(store.config, "appState"));
        version.addProperty("forceUpdate", store.config.has("forceUpdate") ? store.config.get("forceUpdate").getAsInt() : 0);
        return version;
    }

    // ---- data sources ----

    private JsonObject packageRequest(Req req) {
        JsonObject results = new JsonObject();
        for (JsonElement element : Rows.object(req.required("commands")).getAsJsonArray("commands")) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("userId", req.param("userId", ""));
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                params.put(entry.getKey(), Rows.text(entry.getValue()));
            }
            results.add(params.getOrDefault("id", String.valueOf(results.size())), Rows.execute(store, params, null));
        }
        return results;
    }

    /** A data source's own command run with the form's values: the rows whose fields equal the given values. */
    private JsonObject customListOperation(Req req) {
        JsonObject values = Rows.object(req.param("data", "{}"));
        JsonArray where = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            where.add(object("fieldId", entry.getKey(), "operator", "=", "value", Rows.text(entry.getValue()), "comparator", "AND"));
        }
        JsonObject clause = new JsonObject();
        clause.add("where", where);
        JsonArray items = new JsonArray();
        synchronized (store) {
            Rows.live(Rows.filter(store.rows(req.intParam("datasourceId", -1)), clause.toString())).forEach(items::add);
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("command", req.param("command", ""));
        result.add("items", items);
        return result;
    }

    // ---- submissions and reports ----

    private JsonElement submitForm(Req req) {
        String requestId = req.param("requestId", UUID.randomUUID().toString());
        synchronized (store) {
            for (JsonObject kept : store.submissions) {
                if (requestId.equals(str(kept, "requestId"))) {
                    return kept.get("reports"); // a resent submission is kept once
                }
            }
        }
        JsonObject submission = submission(req, "form");
        submission.addProperty("requestId", requestId);
        JsonElement data = parse(req.param("data", ""));
        submission.add("data", data);
        List<String> lines = new ArrayList<>();
        if (data.isJsonObject() && data.getAsJsonObject().has("values") && data.getAsJsonObject().get("values").isJsonArray()) {
            for (JsonElement value : data.getAsJsonObject().getAsJsonArray("values")) { // the app's form values: "title: value"
                JsonObject v = value.getAsJsonObject();
                String label = str(v, "title").isEmpty() ? (str(v, "name").isEmpty() ? str(v, "controlId") : str(v, "name")) : str(v, "title");
                if (v.has("value") && v.get("value").isJsonPrimitive()) {
                    lines.add(label + ": " + str(v, "value"));
                } else {
                    flatten(label, v.has("value") ? v.get("value") : v, lines);
                }
            }
        } else {
            flatten("", data, lines);
        }
        String name = req.param("formId", "form") + " TIMESTAMP";
        JsonArray reports = new JsonArray();
        int type = req.intParam("userReportType", 0);
        if (type != 1) {
            reports.add(report(name + ".pdf", "application/pdf", Reports.pdf("Form " + req.param("formId", ""), lines)));
        }
        if (type == 1 || type == 3) {
            reports.add(report(name + ".xls", "application/vnd.ms-excel", Reports.xls(lines)));
        }
        submission.add("reports", reports);
        synchronized (store) {
            store.submissions.add(submission);
        }
        return reports;
    }

    private JsonObject submission(Req req, String kind) {
        JsonObject submission = new JsonObject();
        submission.addProperty("id", store.ids.incrementAndGet());
        submission.addProperty("kind", kind);
        submission.addProperty("date", Store.date(new Date()));
        for (String key : new String[]{"formId", "appId", "appDbId", "userId", "deviceId", "appState", "isProduction", "forceListOperation"}) {
            if (req.param(key) != null) {
                submission.addProperty(key, req.param(key));
            }
        }
        return submission;
    }

    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (Exception e) {
            return new com.google.gson.JsonPrimitive(text);
        }
    }

    /** "key: value" lines of the leaves of a JSON value, for the reports. */
    private static void flatten(String prefix, JsonElement element, List<String> lines) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                flatten(prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey(), entry.getValue(), lines);
            }
        } else if (element.isJsonArray()) {
            int i = 0;
            for (JsonElement item : element.getAsJsonArray()) {
                flatten(prefix + "[" + i++ + "]", item, lines);
            }
        } else {
            lines.add(prefix + ": " + element.getAsString());
        }
    }

    private JsonObject report(String name, String type, byte[] content) {
        String url = store.putFile(name.replace(" TIMESTAMP", ""), content);
        String reportId = String.valueOf(store.ids.incrementAndGet());
        synchronized (store) {
            store.reports.put(reportId, url);
        }
        JsonObject report = new JsonObject();
        report.addProperty("reportContentType", type);
        report.addProperty("reportName", name);
        report.addProperty("reportUrl", url);
        report.addProperty("reportId", reportId);
        report.addProperty("isComplete", true);
        return report;
    }

    private synchronized String reportLink(String reportId) {
        String url = store.reports.get(reportId);
        if (url == null) {
            throw new ApiError(5, "No report " + reportId);
        }
        return url;
    }

    /** A filled PDF form: the values (files uploaded with it are kept), and the form's template with its named fields filled in (else a PDF listing the values). */
    private JsonObject pdfFormSubmit(Req req) {
        JsonObject submission = submission(req, "pdfForm");
        JsonObject data = Rows.object(req.param("data", "{}"));
        List<String> lines = new ArrayList<>();
        Map<String, String> named = new LinkedHashMap<>();
        if (data.has("data")) {
            for (JsonElement element : data.getAsJsonArray("data")) {
                JsonObject field = element.getAsJsonObject();
                String value = str(field, "value");
                StandInServer.Upload upload = req.files.get(value);
                if (upload != null) {
                    value = store.putFile(upload.fileName, upload.content);
                    field.addProperty("value", value);
                }
                lines.add(str(field, field.has("name") ? "name" : "id") + ": " + value);
                if (field.has("name") && upload == null) {
                    named.put(str(field, "name"), value);
                }
            }
        }
        submission.add("data", data);
        byte[] template = template(store.config, req.param("formId", ""));
        byte[] filled = template == null ? null : Reports.fillForm(template, named);
        JsonObject report = report(req.param("file", "form") + ".pdf", "application/pdf",
                filled != null ? filled : Reports.pdf(req.param("file", "PDF form"), lines));
        submission.add("reports", report);
        synchronized (store) {
            store.submissions.add(submission);
        }
        return link(str(report, "reportUrl"));
    }

    /** The PDF form template (a file of www/) of the form control or tab with this id in the config, or null. */
    private byte[] template(JsonElement element, String formId) {
        if (element != null && element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (formId.equals(str(object, "controlId")) || formId.equals(str(object, "tabId"))) {
                String url = Rows.text(Rows.find(object, "pdfFormTemplate"));
                String prefix = StandInServer.DEFAULT_URL + "www/";
                java.nio.file.Path file = store.dataDir.resolve("www").resolve(url.startsWith(prefix) ? url.substring(prefix.length()) : "-");
                try {
                    return java.nio.file.Files.isRegularFile(file) ? java.nio.file.Files.readAllBytes(file) : null;
                } catch (java.io.IOException e) {
                    return null;
                }
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                byte[] found = template(entry.getValue(), formId);
                if (found != null) {
                    return found;
                }
            }
        } else if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                byte[] found = template(item, formId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A PDF of data items; sent by e-mail means kept in the server's outbox (the submissions list). */
    private JsonObject sendDataItems(Req req) {
        JsonObject data = Rows.object(req.param("data", "{}"));
        List<String> lines = new ArrayList<>();
        int n = 0;
        if (data.has("dataItems")) {
            for (JsonElement item : data.getAsJsonArray("dataItems")) {
                lines.add("Item " + ++n);
                for (JsonElement field : item.getAsJsonObject().getAsJsonArray("fields")) {
                    lines.add("  " + str(field.getAsJsonObject(), "name") + ": " + str(field.getAsJsonObject(), "value"));
                }
            }
        }
        String title = req.param("subject", "Data items");
        JsonObject report = report(req.param("reportFileName", "items") + ".pdf", "application/pdf", Reports.pdf(title, lines));
        if ("true".equals(req.param("sendEmail"))) {
            JsonObject mail = submission(req, "email");
            mail.addProperty("to", req.param("email", ""));
            mail.addProperty("subject", title);
            mail.addProperty("message", req.param("message", ""));
            mail.addProperty("attachment", str(report, "reportUrl"));
            synchronized (store) {
                store.submissions.add(mail);
            }
            JsonObject sent = link(str(report, "reportUrl"));
            sent.addProperty("sent", true);
            return sent;
        }
        return link(str(report, "reportUrl"));
    }

    private Res postActions(Req req) {
        JsonElement actions = parse(req.param("actions", "[]"));
        synchronized (store) {
            for (JsonElement action : actions.isJsonArray() ? actions.getAsJsonArray() : new JsonArray()) {
                JsonObject kept = action.isJsonObject() ? action.getAsJsonObject() : object("action", Rows.text(action));
                kept.addProperty("userId", req.param("userId", ""));
                kept.addProperty("deviceId", req.param("deviceId", ""));
                store.actions.add(kept);
            }
        }
        return Res.xml("<result>" + store.actions.size() + "</result>");
    }

    // ---- users ----

    private JsonObject login(String email, String password) {
        JsonObject user = store.userByEmail(email);
        if (user == null || !store.checkPassword(user, password)) {
            throw new ApiError(3, "Invalid email or password");
        }
        if (user.has("disabled") && user.get("disabled").getAsBoolean()) {
            throw new ApiError(21, "This user is disabled");
        }
        return user;
    }

    private JsonObject userAdd(Req req) {
        String email = req.required("email").trim();
        String password = req.required("password");
        synchronized (store) {
            if (store.userByEmail(email) != null) {
                throw new ApiError(4, "A user with this email already exists");
            }
            JsonObject user = object("email", email, "name", req.param("userName", ""), "memberId", req.param("memberId", ""));
            JsonObject location = object("latitude", req.param("latitude", ""), "longitude", req.param("longitude", ""), "locationName", "");
            user.add("location", location);
            return store.addUser(user, password);
        }
    }

    private JsonObject userUpdate(Req req) {
        synchronized (store) {
            JsonObject user = store.userById(req.intParam("userId", -1));
            if (user == null) {
                throw new ApiError(5, "No such user");
            }
            if (!store.checkPassword(user, req.param("oldPassword"))) {
                throw new ApiError(3, "The current password is wrong");
            }
            String email = req.param("newEmail", "").trim();
            if (!email.isEmpty() && !email.equalsIgnoreCase(str(user, "email"))) {
                if (store.userByEmail(email) != null) {
                    throw new ApiError(4, "A user with this email already exists");
                }
                user.addProperty("email", email);
            }
            if (!req.param("newName", "").isEmpty()) {
                user.addProperty("name", req.param("newName"));
            }
            if (!req.param("newPassword", "").isEmpty()) {
                store.setPassword(user, req.param("newPassword"));
            }
            return user;
        }
    }

    private JsonElement userDelete(Req req) {
        synchronized (store) {
            JsonObject user = store.userById(req.intParam("userId", -1));
            if (user == null || !str(user, "userGuid").equals(req.param("userGuid", ""))) {
                throw new ApiError(5, "No such user");
            }
            store.users.remove(user);
            store.passwordHashes.remove(user.get("id").getAsInt());
            return new com.google.gson.JsonPrimitive("User " + str(user, "email") + " deleted");
        }
    }

    private JsonObject resendConfirmation(Req req) {
        if (store.userByEmail(req.required("email")) == null) {
            throw new ApiError(5, "No user with this email");
        }
        JsonObject result = new JsonObject();
        result.addProperty("sent", true);
        return result;
    }

    /** A reset request is kept as an e-mail to the user (GET /submissions shows it); an unknown e-mail is an error. */
    private JsonObject resetPassword(Req req) {
        String email = req.required("email");
        if (store.userByEmail(email) == null) {
            throw new ApiError(5, "No user with this email");
        }
        JsonObject mail = submission(req, "email");
        mail.addProperty("to", email);
        mail.addProperty("subject", "Password reset");
        synchronized (store) {
            store.submissions.add(mail);
        }
        return object("message", "Instructions to reset your password were sent to " + email);
    }

    private String userName(String userId) {
        JsonObject user = userId == null ? null : store.userById((int) safeNumber(userId, -1));
        return user == null ? "Guest" : str(user, "name").isEmpty() ? str(user, "email") : str(user, "name");
    }

    private static double safeNumber(String text, double defaultValue) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // ---- community ----

    private String userXml(JsonObject item) {
        String userId = str(item, "userId");
        JsonObject user = store.userById((int) safeNumber(userId, -1));
        return "<user><id>" + esc(userId) + "</id><email>" + esc(user == null ? "" : str(user, "email")) + "</email><name>"
                + esc(item.has("userName") ? str(item, "userName") : userName(userId)) + "</name><locationName></locationName></user>";
    }

    private synchronized String questions(int page) {
        int pageSize = 20;
        List<JsonObject> sorted = new ArrayList<>(store.questions);
        sorted.sort(Comparator.comparingInt((JsonObject q) -> q.get("id").getAsInt()).reversed());
        StringBuilder xml = new StringBuilder("<questions><total>" + sorted.size() + "</total>");
        for (JsonObject q : sorted.subList(Math.min(page * pageSize, sorted.size()), Math.min(page * pageSize + pageSize, sorted.size()))) {
            int responses = q.has("responses") ? q.getAsJsonArray("responses").size() : 0;
            xml.append("<question><id>").append(q.get("id").getAsInt()).append("</id><date>").append(esc(str(q, "date")))
                    .append("</date><text>").append(esc(str(q, "text"))).append("</text><responseTotal>").append(responses)
                    .append("</responseTotal>").append(userXml(q)).append("</question>");
        }
        return xml.append("</questions>").toString();
    }

    private synchronized int addQuestion(Req req) {
        int id = store.ids.incrementAndGet();
        JsonObject q = object("text", req.required("text"), "userId", req.param("userId", ""), "date", Store.date(new Date()));
        q.addProperty("id", id);
        q.add("responses", new JsonArray());
        store.questions.add(q);
        return id;
    }

    private synchronized JsonObject question(int id) {
        return store.questions.stream().filter(q -> q.get("id").getAsInt() == id).findFirst()
                .orElseThrow(() -> new ApiError(5, "No question " + id));
    }

    private synchronized String responses(int questionId) {
        StringBuilder xml = new StringBuilder("<responses><community>");
        JsonObject q = question(questionId);
        for (JsonElement element : q.has("responses") ? q.getAsJsonArray("responses") : new JsonArray()) {
            JsonObject r = element.getAsJsonObject();
            xml.append("<response><id>").append(esc(str(r, "id"))).append("</id><date>").append(esc(str(r, "date")))
                    .append("</date><text>").append(esc(str(r, "text"))).append("</text>").append(userXml(r)).append("</response>");
        }
        return xml.append("</community></responses>").toString();
    }

    private synchronized int addResponse(Req req) {
        JsonObject q = question(req.intParam("questionId", -1));
        int id = store.ids.incrementAndGet();
        JsonObject r = object("id", String.valueOf(id), "text", req.required("text"), "userId", req.param("userId", ""), "date", Store.date(new Date()));
        if (!q.has("responses")) {
            q.add("responses", new JsonArray());
        }
        q.getAsJsonArray("responses").add(r);
        return id;
    }

    // ---- reviews, deals, QR codes, coupons, nearby ----

    /** Reviews of the store of that name within half a mile of the given place, newest first, 10 a page. */
    private synchronized JsonObject reviews(Req req) {
        String name = req.param("storeName", "");
        double lat = safeNumber(req.param("latitude"), 0);
        double lon = safeNumber(req.param("longitude"), 0);
        List<JsonObject> found = store.reviews.stream()
                .filter(r -> str(r, "storeName").equalsIgnoreCase(name)
                        && miles(lat, lon, safeNumber(str(r, "latitude"), 0), safeNumber(str(r, "longitude"), 0)) < 0.5)
                .sorted(Comparator.comparingInt((JsonObject r) -> r.get("id").getAsInt()).reversed())
                .collect(Collectors.toList());
        int start = req.intParam("start", 0) * 10;
        JsonArray page = new JsonArray();
        found.subList(Math.min(start, found.size()), Math.min(start + 10, found.size())).forEach(page::add);
        JsonObject result = new JsonObject();
        result.addProperty("total", found.size());
        result.add("reviews", page);
        return result;
    }

    private synchronized JsonObject addReview(Req req) {
        double rating = safeNumber(req.required("rating"), -1);
        if (rating < 0 || rating > 5) {
            throw new ApiError(2, "A rating is 0 to 5");
        }
        int id = store.ids.incrementAndGet();
        JsonObject review = object("storeName", req.required("storeName"), "storeType", req.param("storeType", ""),
                "latitude", req.param("latitude", "0"), "longitude", req.param("longitude", "0"),
                "rating", String.valueOf(rating), "text", req.param("text", ""), "date", Store.date(new Date()));
        review.addProperty("id", id);
        review.add("user", object("id", req.param("userId", ""), "name", userName(req.param("userId"))));
        store.reviews.add(review);
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        return result;
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    /** The app's deals, newest first, 50 a page, each unread until the signed-in user marks it read. */
    private synchronized JsonObject deals(Req req) {
        String userId = req.param("loggedUserId", "");
        List<JsonObject> sorted = new ArrayList<>(store.deals);
        sorted.sort(Comparator.comparingInt((JsonObject d) -> d.get("id").getAsInt()).reversed());
        int start = req.intParam("start", 0) * 50;
        JsonArray page = new JsonArray();
        for (JsonObject deal : sorted.subList(Math.min(start, sorted.size()), Math.min(start + 50, sorted.size()))) {
            JsonObject copy = deal.deepCopy();
            if (!copy.has("url")) {
                copy.addProperty("url", "");
            }
            copy.addProperty("isUnread", !userId.isEmpty() && !store.readDeals.contains(userId + ":" + str(deal, "id")));
            page.add(copy);
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", sorted.size());
        result.add("deals", page);
        return result;
    }

    private synchronized JsonElement markDealAsRead(Req req) {
        String dealId = req.required("dealId");
        if (store.deals.stream().noneMatch(d -> str(d, "id").equals(dealId))) {
            throw new ApiError(5, "No deal " + dealId);
        }
        store.readDeals.add(req.required("userId") + ":" + dealId);
        return new com.google.gson.JsonPrimitive("Deal " + dealId + " read");
    }

    private synchronized String qrCodes(Req req) {
        List<String[]> codes = new ArrayList<>();
        store.qrCodes.forEach(q -> codes.add(new String[]{str(q, "tag"), str(q, "content")}));
        store.coupons.forEach(c -> codes.add(new String[]{str(c, "tag"), couponContent(str(c, "id"))}));
        int pageSize = req.intParam("pageSize", 25);
        int start = req.intParam("start", 0) * pageSize;
        StringBuilder xml = new StringBuilder("<qrCodes><total>" + codes.size() + "</total>");
        for (String[] code : codes.subList(Math.min(start, codes.size()), Math.min(start + pageSize, codes.size()))) {
            xml.append("<qrCode><tag>").append(esc(code[0])).append("</tag><content>").append(esc(code[1])).append("</content></qrCode>");
        }
        return xml.append("</qrCodes>").toString();
    }

    /** What a coupon's QR code holds: the processor URL with the encrypted scanCoupon request. */
    String couponContent(String couponId) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(COUPON_KEY, "AES"));
            byte[] encrypted = cipher.doFinal(("cmd=scanCoupon&qrCodeId=" + couponId).getBytes(StandardCharsets.UTF_8));
            return store.processorUrl() + "?request=" + java.net.URLEncoder.encode(Base64.getEncoder().encodeToString(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A coupon as this device sees it. The first scan finds it; it unlocks after scansToUnlock more
     * scans; a scan after that redeems it.
     */
    private synchronized JsonObject coupon(Req req, boolean scan) {
        String id = req.required("qrCodeId");
        JsonObject coupon = store.coupons.stream().filter(c -> str(c, "id").equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(5, "No coupon " + id));
        String key = req.param("deviceId", "") + ":" + id;
        int required = coupon.has("scansToUnlock") ? coupon.get("scansToUnlock").getAsInt() : 0;
        int scans = store.couponScans.getOrDefault(key, 0);
        boolean redeemed = store.redeemedCoupons.contains(key);
        if (scan && !redeemed) {
            if (scans >= 1 && required - (scans - 1) <= 0) {
                redeemed = store.redeemedCoupons.add(key);
            } else {
                store.couponScans.put(key, ++scans);
            }
        }
        JsonObject qrCode = object("content", couponContent(id), "decodedContent", str(coupon, "text"), "tag", str(coupon, "tag"),
                "redeemed", redeemed ? "1" : "0", "scanCount", String.valueOf(scans),
                "scansToUnlock", String.valueOf(Math.max(0, required - Math.max(0, scans - 1))),
                "showQRCodeImage", coupon.has("showQRCodeImage") ? str(coupon, "showQRCodeImage") : "1");
        JsonObject body = new JsonObject();
        body.add("qrCode", qrCode);
        return body;
    }

    private synchronized String categories(String controlId) {
        StringBuilder xml = new StringBuilder("<categories>");
        for (JsonObject c : store.categories) {
            if (!c.has("controlId") || str(c, "controlId").equals(controlId)) {
                xml.append("<category><id>").append(esc(str(c, "id"))).append("</id><name>").append(esc(str(c, "name")))
                        .append("</name><imageUrl>").append(esc(str(c, "imageUrl"))).append("</imageUrl></category>");
            }
        }
        return xml.append("</categories>").toString();
    }

    /** The businesses of a nearby control, nearest first when the device's place is sent. */
    private synchronized String businesses(Req req) {
        String controlId = req.param("controlId", "");
        String categoryId = req.param("categoryId");
        boolean located = req.param("latitude") != null && req.param("longitude") != null;
        double lat = safeNumber(req.param("latitude"), 0);
        double lon = safeNumber(req.param("longitude"), 0);
        List<JsonObject> found = store.businesses.stream()
                .filter(b -> !b.has("controlId") || str(b, "controlId").equals(controlId)
                        || (b.has("categoryId") && str(b, "categoryId").equals(controlId)))
                .filter(b -> categoryId == null || categoryId.equals(str(b, "categoryId")))
                .collect(Collectors.toList());
        if (located) {
            found.sort(Comparator.comparingDouble(b -> miles(lat, lon, safeNumber(str(b, "latitude"), 0), safeNumber(str(b, "longitude"), 0))));
        }
        int pageSize = Math.max(1, req.intParam("pageSize", 25));
        int start = req.intParam("start", 0) * pageSize;
        StringBuilder xml = new StringBuilder("<businesses><total>" + found.size() + "</total>");
        for (JsonObject b : found.subList(Math.min(start, found.size()), (int) Math.min((long) start + pageSize, found.size()))) {
            xml.append("<business>");
            for (String tag : new String[]{"id", "name", "address", "phone", "email", "website", "latitude", "longitude", "imageUrl", "description", "categoryId"}) {
                xml.append('<').append(tag).append('>').append(esc(str(b, tag))).append("</").append(tag).append('>');
            }
            if (located) {
                xml.append("<distance>").append(String.format(Locale.US, "%.2f",
                        miles(lat, lon, safeNumber(str(b, "latitude"), 0), safeNumber(str(b, "longitude"), 0)))).append("</distance>");
            }
            xml.append("</business>");
        }
        return xml.append("</businesses>").toString();
    }

    // ---- OAuth data sources ----

    private JsonObject verifyOAuth(Req req) {
        int dataSourceId = req.intParam("dataSourceId", -1);
        JsonObject dataSource = store.dataSource(dataSourceId);
        boolean signedIn;
        synchronized (store) {
            signedIn = store.oauthSignIns.contains(req.param("userId", "") + ":" + dataSourceId);
        }
        JsonElement mode = Rows.find(dataSource, "oAuthMode");
        boolean needed = mode != null && "user".equals(Rows.text(mode));
        return object("error", !needed || signedIn ? "" : "Please sign in to " + (dataSource == null ? "the service" : str(dataSource, "name")));
    }

    /** The service's sign-in page, opened by the app in the browser: reaching it signs the user in. */
    private Res authorizeOAuth(Req req) {
        synchronized (store) {
            store.oauthSignIns.add(req.param("userId", "") + ":" + req.required("dataSourceId"));
        }
        return new Res(200, "text/html; charset=utf-8",
                "<html><body><p>You are signed in. Return to the app.</p></body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement logoutOAuth(Req req) {
        synchronized (store) {
            store.oauthSignIns.remove(req.param("userId", "") + ":" + req.required("dataSourceId"));
        }
        return new com.google.gson.JsonPrimitive("Signed out");
    }

    // ---- AWS identity, payments, purchases ----

    private JsonObject amazonToken(Req req) {
        String deviceId = req.required("deviceId");
        String identityId = "us-east-1:" + UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8));
        String token = UUID.randomUUID().toString();
        synchronized (store) {
            store.amazonTokens.put(token, identityId);
        }
        return object("identityId", identityId, "token", token);
    }

    /** Tax and shipping from the data's taxRates: [{country, state ("" = any), taxPercent, shipping}]. */
    private JsonObject taxAndShipping(Req req) {
        String country = req.param("countryName", "");
        String state = req.param("stateName", "");
        double amount = safeNumber(req.required("amount"), 0);
        JsonObject rate = null;
        for (JsonElement element : store.taxRates) {
            JsonObject r = element.getAsJsonObject();
            if (str(r, "country").equalsIgnoreCase(country) && (str(r, "state").isEmpty() || str(r, "state").equalsIgnoreCase(state))
                    && (rate == null || str(rate, "state").isEmpty())) {
                rate = r;
            }
        }
        if (rate == null) {
            throw new ApiError(42, "No shipping to " + country + (state.isEmpty() ? "" : ", " + state));
        }
        JsonObject result = new JsonObject();
        result.addProperty("taxAmount", Math.round(amount * safeNumber(str(rate, "taxPercent"), 0)) / 100.0);
        result.addProperty("shippingAmount", safeNumber(str(rate, "shipping"), 0));
        return result;
    }

    private synchronized JsonArray userCards(int userId) {
        JsonArray cards = new JsonArray();
        store.cards.getOrDefault(userId, new ArrayList<>()).forEach(cards::add);
        return cards;
    }

    private synchronized JsonObject saveCard(Req req) {
        JsonObject card = new JsonObject();
        req.params.forEach((k, v) -> {
            if (!k.equals("cmd") && !k.equals("format") && !k.equals("platform") && !k.equals("codeVersion") && !k.equals("cvc")) {
                card.addProperty(k, k.equals("cardNumber") ? masked(v) : v);
            }
        });
        card.addProperty("cardId", "card_" + store.ids.incrementAndGet());
        store.cards.computeIfAbsent(req.intParam("userId", -1), id -> new ArrayList<>()).add(card);
        // the user's cards data source (-6) lists the card (its row stands for it) by its token's brand and last digits
        String[] token = req.param("token", "").split("_");
        if (token.length == 5) {
            card.addProperty("number", token[2]);
            JsonObject row = new JsonObject();
            row.addProperty("snappii_primary_key", str(card, "cardId"));
            row.addProperty("Number", "**** " + token[2]);
            row.addProperty("Brand", token[1]);
            store.rows(-6).add(Rows.newRow(store, row, req.param("userId", "")));
        }
        return card;
    }

    private synchronized JsonObject card(Req req) {
        String cardId = req.required("cardId");
        return store.cards.getOrDefault(req.intParam("userId", -1), new ArrayList<>()).stream()
                .filter(c -> str(c, "cardId").equals(cardId)).findFirst().orElseThrow(() -> new ApiError(5, "No card " + cardId));
    }

    private synchronized JsonObject editCard(Req req) {
        JsonObject card = card(req);
        for (String key : new String[]{"expMonth", "expYear"}) {
            if (req.param(key) != null) {
                card.addProperty(key, req.param(key));
            }
        }
        return card;
    }

    private synchronized JsonObject deleteCard(Req req) {
        JsonObject card = card(req);
        store.cards.get(req.intParam("userId", -1)).remove(card);
        return card;
    }

    /** A card number as kept and shown: its last four digits only. */
    private static String masked(String number) {
        String digits = number.replaceAll("\\D", "");
        return digits.isEmpty() ? "" : "**** " + digits.substring(Math.max(0, digits.length() - 4));
    }

    /**
     * The card processor is a billing service: it declines every charge unless a test set acceptCharges. A charge is to
     * the card given, or to the user's saved card that cardId names.
     */
    private JsonObject makePayment(Req req) {
        String number = req.param("cardId") != null ? str(card(req), "number") : req.param("cardNumber", "");
        if (!store.acceptCharges) {
            throw new ApiError(42, "Your card was declined.");
        }
        JsonObject charge = object("chargeId", "ch_" + store.ids.incrementAndGet(), "amount", req.required("amount"),
                "currency", req.param("currency", ""), "card", masked(number), "status", "succeeded");
        synchronized (store) {
            JsonObject kept = submission(req, "payment");
            kept.add("charge", charge);
            store.submissions.add(kept);
        }
        return charge;
    }

    /** Purchases are recorded as the app reports them; the server grants nothing for them. */
    private JsonElement subscriptionInfo(Req req) {
        JsonObject purchase = new JsonObject();
        req.params.forEach(purchase::addProperty);
        synchronized (store) {
            store.purchases.add(purchase);
        }
        return new com.google.gson.JsonPrimitive("Recorded");
    }
}
