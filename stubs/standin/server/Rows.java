/*
 * STAND-IN server's data-source rows: the request processor's listOperation (select with where,
 * sort, paging and aggregates; add; update; delete, which flags the row; multipleadd from an uploaded
 * .xlsx) on the rows that the Store keeps.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.server.StandInServer.ApiError;

final class Rows {
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "M/d/yyyy h:m:s a", "M/d/yyyy h:mm a", "M/d/yyyy HH:mm", "M/d/yyyy", "MMM d, yyyy h:mm a", "MMM d, yyyy"};

    private Rows() {
    }

    /** A new row of the given values (as text) with the system fields the app reads. */
    static JsonObject newRow(Store store, JsonObject values, String userId) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            row.addProperty(entry.getKey(), text(entry.getValue()));
        }
        if (!row.has("snappii_primary_key")) {
            row.addProperty("snappii_primary_key", String.valueOf(store.ids.incrementAndGet()));
        }
        if (!row.has("snappii_userid")) {
            row.addProperty("snappii_userid", userId);
        }
        row.addProperty("snappii_last_update", now());
        row.addProperty("snappii_is_deleted", "False");
        return row;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String text(JsonElement value) {
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** One listOperation; the parameters are those of the request (or of one command of a packageRequest). */
    static JsonObject execute(Store store, Map<String, String> p, StandInServer.Upload upload) {
        int dataSourceId = (int) Double.parseDouble(required(p, "datasourceId"));
        String operation = p.getOrDefault("operation", "select");
        String userId = p.getOrDefault("userId", "");
        checkOAuth(store, dataSourceId, userId);
        synchronized (store) {
            List<JsonObject> rows = store.rows(dataSourceId);
            switch (operation) {
                case "select":
                case "aggregate":
                    return select(rows, p);
                case "add": {
                    JsonObject row = newRow(store, object(required(p, "setClause")), userId);
                    rows.add(row);
                    JsonObject result = new JsonObject();
                    result.addProperty("primaryKey", row.get("snappii_primary_key").getAsString());
                    result.add("item", row);
                    return result;
                }
                case "update": {
                    JsonObject set = object(required(p, "setClause"));
                    JsonArray keys = new JsonArray();
                    for (JsonObject row : live(filter(rows, p.get("whereClause")))) {
                        set.entrySet().forEach(e -> row.addProperty(e.getKey(), text(e.getValue())));
                        row.addProperty("snappii_last_update", now());
                        keys.add(row.get("snappii_primary_key").getAsString());
                    }
                    return affected(keys);
                }
                case "delete": {
                    if (p.get("whereClause") == null) {
                        throw new ApiError(2, "A delete needs a where clause");
                    }
                    // the row stays, flagged, so that the apps' offline copies drop it at their next select
                    List<JsonObject> removed = live(filter(rows, p.get("whereClause")));
                    JsonArray keys = new JsonArray();
                    removed.forEach(row -> {
                        row.addProperty("snappii_is_deleted", "True");
                        row.addProperty("snappii_last_update", now());
                        keys.add(row.get("snappii_primary_key").getAsString());
                    });
                    return affected(keys);
                }
                case "multipleadd": {
                    List<JsonObject> added = importXlsx(store, dataSourceId, upload, object(p.getOrDefault("uploadTemplate", "{}")), userId);
                    rows.addAll(added);
                    JsonObject result = new JsonObject();
                    result.addProperty("added", added.size());
                    return result;
                }
                default:
                    throw new ApiError(2, "Unknown operation: " + operation);
            }
        }
    }

    /** Web-service data sources in user OAuth mode answer only a user who signed in at the service. */
    private static void checkOAuth(Store store, int dataSourceId, String userId) {
        JsonObject dataSource = store.dataSource(dataSourceId);
        JsonElement mode = find(dataSource, "oAuthMode");
        if (mode != null && "user".equals(text(mode)) && !store.oauthSignIns.contains(userId + ":" + dataSourceId)) {
            throw new ApiError(50, "Please sign in to " + text(dataSource.get("name")));
        }
    }

    /** The first value of the key anywhere in the element, or null. */
    static JsonElement find(JsonElement element, String key) {
        if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement found = entry.getKey().equalsIgnoreCase(key) ? entry.getValue() : find(entry.getValue(), key);
                if (found != null) {
                    return found;
                }
            }
        } else if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                JsonElement found = find(item, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject affected(JsonArray keys) {
        JsonObject result = new JsonObject();
        result.add("affectedPrimaryKeys", keys);
        return result;
    }

    private static String required(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(2, "Missing parameter: " + name);
        }
        return value;
    }

    static JsonObject object(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            throw new ApiError(2, "Not a JSON object: " + json);
        }
    }

    private static JsonObject select(List<JsonObject> rows, Map<String, String> p) {
        List<JsonObject> found = filter(rows, p.get("whereClause"));
        if (p.get("orderBy") != null) {
            found.sort(sortOrder(object(p.get("orderBy")).getAsJsonArray("orderBy")));
        }
        JsonArray items = new JsonArray();
        int total = found.size();
        if (p.get("groupBy") != null && p.get("aggregates") != null) {
            group(live(found), JsonParser.parseString(p.get("groupBy")).getAsJsonArray(), JsonParser.parseString(p.get("aggregates")).getAsJsonArray())
                    .forEach(items::add);
            total = items.size();
        } else if ("aggregate".equals(p.get("operation"))) {
            aggregate(live(found), p.getOrDefault("function", "")).forEach(items::add);
            total = items.size();
        } else {
            long pageSize = (long) Double.parseDouble(p.getOrDefault("pageSize", "0"));
            long start = (long) Double.parseDouble(p.getOrDefault("start", "0"));
            int from = pageSize > 0 ? (int) Math.min(pageSize * start, total) : 0;
            int to = pageSize > 0 ? (int) Math.min(from + pageSize, total) : total;
            found.subList(from, to).forEach(items::add);
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", total);
        result.add("items", items);
        return result;
    }

    /** The rows that no delete flagged (selects serve flagged rows too, which the app's lists leave out). */
    static List<JsonObject> live(List<JsonObject> rows) {
        rows.removeIf(row -> "True".equals(text(row.get("snappii_is_deleted"))));
        return rows;
    }

    /** One row per value of the (first) group field, with the (first) aggregate of the group under its fieldName. */
    private static List<JsonObject> group(List<JsonObject> rows, JsonArray groupBy, JsonArray aggregates) {
        List<JsonObject> result = new ArrayList<>();
        if (groupBy.size() == 0 || aggregates.size() == 0) {
            result.addAll(rows);
            return result;
        }
        String field = text(groupBy.get(0));
        JsonObject aggregate = aggregates.get(0).getAsJsonObject();
        String function = text(aggregate.get("function"));
        String name = aggregate.has("fieldName") ? text(aggregate.get("fieldName")) : function.substring(function.indexOf(':') + 1);
        Map<String, List<JsonObject>> groups = new java.util.LinkedHashMap<>();
        rows.forEach(row -> groups.computeIfAbsent(text(row.get(field)), k -> new ArrayList<>()).add(row));
        for (Map.Entry<String, List<JsonObject>> entry : groups.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty(field, entry.getKey());
            List<JsonObject> value = aggregate(entry.getValue(), function);
            row.addProperty(name, value.isEmpty() || !value.get(0).has("result") ? "" : text(value.get(0).get("result")));
            result.add(row);
        }
        return result;
    }

    /** "TYPE:field" as the app's AggregateFunction writes it; like the app's local aggregates. */
    private static List<JsonObject> aggregate(List<JsonObject> rows, String function) {
        String type = function.contains(":") ? function.substring(0, function.indexOf(':')) : function;
        String field = function.contains(":") ? function.substring(function.indexOf(':') + 1) : "";
        List<JsonObject> result = new ArrayList<>();
        switch (type.toUpperCase(Locale.US)) {
            case "COUNT":
                result.add(single(String.valueOf(rows.size())));
                break;
            case "FIRST":
            case "LAST":
                if (!rows.isEmpty()) {
                    JsonObject row = rows.get(type.equalsIgnoreCase("FIRST") ? 0 : rows.size() - 1);
                    result.add(field.isEmpty() ? row : single(text(row.get(field))));
                }
                break;
            case "SUM":
            case "AVG":
            case "MIN":
            case "MAX": {
                double[] values = rows.stream().mapToDouble(r -> number(text(r.get(field)))).toArray();
                if (values.length == 0) {
                    result.add(single("0"));
                    break;
                }
                java.util.DoubleSummaryStatistics stats = java.util.Arrays.stream(values).summaryStatistics();
                double value = type.equalsIgnoreCase("SUM") ? stats.getSum() : type.equalsIgnoreCase("AVG") ? stats.getAverage()
                        : type.equalsIgnoreCase("MIN") ? stats.getMin() : stats.getMax();
                result.add(single(String.valueOf(value)));
                break;
            }
            default:
                result.addAll(rows);
        }
        return result;
    }

    private static JsonObject single(String value) {
        JsonObject row = new JsonObject();
        row.addProperty("result", value);
        return row;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Comparator<JsonObject> sortOrder(JsonArray orderBy) {
        Comparator<JsonObject> order = (a, b) -> 0;
        for (JsonElement element : orderBy) {
            JsonObject sort = element.getAsJsonObject();
            String field = sort.has("fieldId") ? sort.get("fieldId").getAsString() : sort.get("field").getAsString();
            String direction = sort.has("direction") ? sort.get("direction").getAsString() : "ASC";
            Comparator<JsonObject> byField = (a, b) -> compare(text(a.get(field)), text(b.get(field)));
            order = order.thenComparing(direction.toUpperCase(Locale.US).startsWith("DESC") ? byField.reversed() : byField);
        }
        return order;
    }

    /** Numbers as numbers, dates as dates, other text alphabetically. */
    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        } catch (NumberFormatException ignored) {
            // not both numbers
        }
        Date da = date(a);
        Date db = date(b);
        if (da != null && db != null) {
            return da.compareTo(db);
        }
        return a.compareToIgnoreCase(b);
    }

    private static Date date(String text) {
        for (String pattern : DATE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                java.text.ParsePosition position = new java.text.ParsePosition(0);
                Date date = format.parse(text.trim(), position);
                if (date != null && position.getIndex() == text.trim().length()) {
                    return date;
                }
            } catch (Exception ignored) {
                // next pattern
            }
        }
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> rows, String whereClause) {
        List<JsonObject> found = new ArrayList<>();
        if (whereClause == null || whereClause.isEmpty()) {
            found.addAll(rows);
            return found;
        }
        JsonArray where = object(whereClause).getAsJsonArray("where");
        Predicate<JsonObject> predicate = new WhereParser(where).parse();
        for (JsonObject row : rows) {
            if (predicate.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * The where items as the app writes them, {"fieldId","operator","value","comparator"}, where an
     * item's comparator joins it to the next item, and brackets are items with operator "(" or ")".
     * AND binds closer than OR.
     */
    private static final class WhereParser {
        private final List<Object> tokens = new ArrayList<>();
        private int pos;

        WhereParser(JsonArray where) {
            String connector = null;
            for (JsonElement element : where) {
                JsonObject item = element.getAsJsonObject();
                String operator = item.has("operator") ? item.get("operator").getAsString().trim() : "";
                String comparator = item.has("comparator") ? item.get("comparator").getAsString().toUpperCase(Locale.US) : "AND";
                if (operator.equals(")")) {
                    tokens.add(")");
                    connector = comparator;
                    continue;
                }
                if (connector != null) {
                    tokens.add(connector);
                }
                if (operator.equals("(")) {
                    tokens.add("(");
                    connector = null;
                } else {
                    tokens.add(condition(item, operator));
                    connector = comparator;
                }
            }
        }

        Predicate<JsonObject> parse() {
            if (tokens.isEmpty()) {
                return row -> true;
            }
            Predicate<JsonObject> result = or();
            if (pos != tokens.size()) {
                throw new ApiError(2, "Unbalanced where clause");
            }
            return result;
        }

        private Predicate<JsonObject> or() {
            Predicate<JsonObject> left = and();
            while (pos < tokens.size() && "OR".equals(tokens.get(pos))) {
                pos++;
                left = left.or(and());
            }
            return left;
        }

        private Predicate<JsonObject> and() {
            Predicate<JsonObject> left = operand();
            while (pos < tokens.size() && "AND".equals(tokens.get(pos))) {
                pos++;
                left = left.and(operand());
            }
            return left;
        }

        @SuppressWarnings("unchecked")
        private Predicate<JsonObject> operand() {
            if (pos >= tokens.size()) {
                throw new ApiError(2, "Unbalanced where clause");
            }
            Object token = tokens.get(pos++);
            if ("(".equals(token)) {
                if (pos < tokens.size() && ")".equals(tokens.get(pos))) {
                    pos++;
                    return row -> true;
                }
                Predicate<JsonObject> inner = or();
                if (pos >= tokens.size() || !")".equals(tokens.get(pos++))) {
                    throw new ApiError(2, "Unbalanced where clause");
                }
                return inner;
            }
            if (token instanceof Predicate) {
                return (Predicate<JsonObject>) token;
            }
            throw new ApiError(2, "Bad where clause near " + token);
        }

        private static Predicate<JsonObject> condition(JsonObject item, String operator) {
            String field = item.has("fieldId") ? item.get("fieldId").getAsString() : "";
            String value = item.has("value") ? text(item.get("value")) : "";
            switch (operator.toLowerCase(Locale.US).replace(" ", "")) {
                case "":
                    return row -> true; // "any value"
                case "=":
                case "==":
                    return row -> equal(text(row.get(field)), value);
                case "!=":
                case "<>":
                    return row -> !equal(text(row.get(field)), value);
                case ">":
                    return row -> compare(text(row.get(field)), value) > 0;
                case ">=":
                    return row -> compare(text(row.get(field)), value) >= 0;
                case "<":
                    return row -> compare(text(row.get(field)), value) < 0;
                case "<=":
                    return row -> compare(text(row.get(field)), value) <= 0;
                case "contains":
                case "like":
                    return row -> text(row.get(field)).toLowerCase(Locale.US).contains(value.toLowerCase(Locale.US));
                case "notcontains":
                case "doesnotcontain":
                case "notlike":
                    return row -> !text(row.get(field)).toLowerCase(Locale.US).contains(value.toLowerCase(Locale.US));
                case "within":
                    return row -> distance(text(row.get(field)), value) <= radius(value);
                case "beyond":
                    return row -> distance(text(row.get(field)), value) > radius(value);
                default:
                    throw new ApiError(2, "Unknown operator: " + operator);
            }
        }

        private static boolean equal(String a, String b) {
            try {
                return a.equalsIgnoreCase(b) || Double.parseDouble(a.trim()) == Double.parseDouble(b.trim());
            } catch (NumberFormatException e) {
                return false;
            }
        }

        private static double radius(String value) {
            return number(value.substring(value.indexOf(':') + 1));
        }

        /** Miles between a row's "lat,lon" and the "lat,lon:miles" of the condition; infinite if unknown. */
        private static double distance(String location, String value) {
            try {
                String[] a = location.split(",");
                String[] b = value.substring(0, value.indexOf(':')).split(",");
                double lat1 = Math.toRadians(Double.parseDouble(a[0].trim()));
                double lat2 = Math.toRadians(Double.parseDouble(b[0].trim()));
                double dLat = lat2 - lat1;
                double dLon = Math.toRadians(Double.parseDouble(b[1].trim()) - Double.parseDouble(a[1].trim()));
                double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
                return 2 * 3958.8 * Math.asin(Math.sqrt(h));
            } catch (Exception e) {
                return Double.POSITIVE_INFINITY;
            }
        }
    }

    /** The rows of the first sheet of an .xlsx, its first row naming the columns, mapped to fields by the template. */
    private static List<JsonObject> importXlsx(Store store, int dataSourceId, StandInServer.Upload upload, JsonObject template, String userId) {
        if (upload == null || !upload.fileName.toLowerCase(Locale.US).endsWith(".xlsx")) {
            throw new ApiError(60, "The file is not an Excel spreadsheet");
        }
        List<List<String>> sheet;
        try {
            sheet = readXlsx(upload.content);
        } catch (Exception e) {
            throw new ApiError(60, "The file is not an Excel spreadsheet");
        }
        if (sheet.isEmpty()) {
            throw new ApiError(61, String.join(", ", template.keySet()));
        }
        List<String> header = sheet.get(0);
        for (String column : header) {
            if (!column.isEmpty() && header.indexOf(column) != header.lastIndexOf(column)) {
                throw new ApiError(62, column);
            }
        }
        Map<String, Integer> columnOfField = new HashMap<>();
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : template.entrySet()) {
            String column = text(entry.getValue());
            if (header.contains(column)) {
                columnOfField.put(entry.getKey(), header.indexOf(column));
            } else if (header.contains(entry.getKey())) {
                columnOfField.put(column, header.indexOf(entry.getKey()));
            } else {
                missing.add(column);
            }
        }
        if (template.size() == 0) {
            for (int i = 0; i < header.size(); i++) {
                columnOfField.put(header.get(i), i);
            }
        }
        if (!missing.isEmpty()) {
            throw new ApiError(61, String.join(", ", missing));
        }
        Map<String, String> fieldTypes = fieldTypes(store.dataSource(dataSourceId));
        List<JsonObject> added = new ArrayList<>();
        for (List<String> line : sheet.subList(1, sheet.size())) {
            JsonObject values = new JsonObject();
            for (Map.Entry<String, Integer> entry : columnOfField.entrySet()) {
                String value = entry.getValue() < line.size() ? line.get(entry.getValue()) : "";
                if ("numeric".equals(fieldTypes.get(entry.getKey())) && !value.isEmpty()) {
                    try {
                        Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        throw new ApiError(63, entry.getKey());
                    }
                }
                values.addProperty(entry.getKey(), value);
            }
            added.add(newRow(store, values, userId));
        }
        return added;
    }

    /** Field id to type, from the config's fields (an array of objects, or an object by id). */
    private static Map<String, String> fieldTypes(JsonObject dataSource) {
        Map<String, String> types = new HashMap<>();
        JsonElement fields = dataSource == null ? null : dataSource.get("fields");
        List<JsonElement> list = new ArrayList<>();
        if (fields != null && fields.isJsonArray()) {
            fields.getAsJsonArray().forEach(list::add);
        } else if (fields != null && fields.isJsonObject()) {
            list.addAll(fields.getAsJsonObject().entrySet().stream().map(Map.Entry::getValue).collect(java.util.stream.Collectors.toList()));
        }
        for (JsonElement field : list) {
            JsonElement id = find(field, "id");
            JsonElement type = field.getAsJsonObject().has("type") ? field.getAsJsonObject().get("type") : find(field, "fieldType");
            if (id != null && type != null) {
                types.put(text(id), text(type));
            }
        }
        return types;
    }

    private static List<List<String>> readXlsx(byte[] content) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        List<String> shared = new ArrayList<>();
        if (entries.containsKey("xl/sharedStrings.xml")) {
            NodeList items = xml(entries.get("xl/sharedStrings.xml")).getElementsByTagName("si");
            for (int i = 0; i < items.getLength(); i++) {
                shared.add(items.item(i).getTextContent());
            }
        }
        byte[] sheetXml = entries.get("xl/worksheets/sheet1.xml");
        if (sheetXml == null) {
            throw new ParseException("no sheet", 0);
        }
        List<List<String>> sheet = new ArrayList<>();
        NodeList rowNodes = xml(sheetXml).getElementsByTagName("row");
        for (int i = 0; i < rowNodes.getLength(); i++) {
            List<String> line = new ArrayList<>();
            NodeList cells = ((Element) rowNodes.item(i)).getElementsByTagName("c");
            for (int j = 0; j < cells.getLength(); j++) {
                Element cell = (Element) cells.item(j);
                int column = 0;
                for (char c : cell.getAttribute("r").replaceAll("[0-9]", "").toCharArray()) {
                    column = column * 26 + (c - 'A' + 1);
                }
                while (line.size() < column - 1) {
                    line.add("");
                }
                NodeList v = cell.getElementsByTagName("v");
                String value = v.getLength() > 0 ? v.item(0).getTextContent() : cell.getTextContent();
                line.add("s".equals(cell.getAttribute("t")) ? shared.get(Integer.parseInt(value.trim())) : value);
            }
            sheet.add(line);
        }
        return sheet;
    }

    private static Document xml(byte[] content) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(content));
    }
}
