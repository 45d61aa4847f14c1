package com.solrafen.snappii.database;

import android.location.Location;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.DataSourceRecord;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Evaluates a list of where items on a local row the way the server reads the same list: each
 * item's comparator joins it to the next item, LEFT_BRACKET/RIGHT_BRACKET items group, and AND
 * binds tighter than OR.
 */
class WhereClause {

    private interface Node {
        boolean eval(Map<String, String> data);
    }

    private List<Object> tokens;
    private int position;
    private Node root;

    public void build(List<WhereItem> whereItems) {
        tokens = new ArrayList<>();
        String pending = null;
        for (WhereItem item : whereItems) {
            AdvancedSearchCondition condition = item.getCondition();
            if (condition == AdvancedSearchCondition.RIGHT_BRACKET) {
                tokens.add(")");
            } else {
                if (pending != null) {
                    tokens.add(pending);
                }
                tokens.add(condition == AdvancedSearchCondition.LEFT_BRACKET ? "(" : item);
            }
            pending = condition == AdvancedSearchCondition.LEFT_BRACKET ? null
                    : ("OR".equalsIgnoreCase(item.getComparator()) ? "OR" : "AND");
        }
        position = 0;
        root = tokens.isEmpty() ? null : parseOr();
        if (position != tokens.size()) {
            throw new IllegalArgumentException("Unbalanced brackets in where clause");
        }
    }

    public boolean getResult(DataSourceRecord record) {
        return root == null || root.eval(record.getDataMap());
    }

    private Object peek() {
        return position < tokens.size() ? tokens.get(position) : null;
    }

    private Node parseOr() {
        Node left = parseAnd();
        while ("OR".equals(peek())) {
            position++;
            Node l = left, r = parseAnd();
            left = data -> l.eval(data) || r.eval(data);
        }
        return left;
    }

    private Node parseAnd() {
        Node left = parsePrimary();
        while ("AND".equals(peek())) {
            position++;
            Node l = left, r = parsePrimary();
            left = data -> l.eval(data) && r.eval(data);
        }
        return left;
    }

    private Node parsePrimary() {
        Object token = peek();
        position++;
        if ("(".equals(token)) {
            if (")".equals(peek())) {
                position++;
                return data -> true;
            }
            Node inner = parseOr();
            if (!")".equals(peek())) {
                throw new IllegalArgumentException("Unbalanced brackets in where clause");
            }
            position++;
            return inner;
        }
        if (token instanceof WhereItem) {
            WhereItem item = (WhereItem) token;
            return data -> matches(item, data);
        }
        throw new IllegalArgumentException("Unexpected " + token + " in where clause");
    }

    private static boolean matches(WhereItem item, Map<String, String> data) {
        AdvancedSearchCondition condition = item.getCondition();
        if (condition == AdvancedSearchCondition.DEFAULT_VALUE || item.getField() == null) {
            return true;
        }
        String value = StringUtils.defaultString(data.get(item.getField().getId()));
        String query = StringUtils.defaultString(item.getQuerySingleVarValue());
        switch (condition) {
            case NOT_EQUALS:
                return compare(value, query) != 0;
            case GREATER:
                return compare(value, query) > 0;
            case GREATER_OR_EQUAL:
                return compare(value, query) >= 0;
            case LESS:
                return compare(value, query) < 0;
            case LESS_OR_EQUAL:
                return compare(value, query) <= 0;
            case CONTAINS:
                return StringUtils.containsIgnoreCase(value, query);
            case DOES_NOT_CONTAIN:
                return !StringUtils.containsIgnoreCase(value, query);
            case RANGE:
                return compare(value, query) >= 0
                        && compare(value, StringUtils.defaultString(item.getQueryVarValue(WhereItem.TO))) <= 0;
            case WITHIN_X_MILES:
            case BEYOND_X_MILES:
                double[] from = parseLocation(value);
                double[] to = parseLocation(item.getQueryVarValue(WhereItem.LOCATION));
                if (from == null || to == null) {
                    return false;
                }
                float[] meters = new float[1];
                Location.distanceBetween(from[0], from[1], to[0], to[1], meters);
                double distance = Double.parseDouble(item.getQueryVarValue(WhereItem.DISTANCE).replace(",", "."));
                double limit = distance * ("Kilometers".equals(item.getQueryVarValue(WhereItem.DISTANCE_UNIT)) ? 1000 : 1609.344);
                return condition == AdvancedSearchCondition.WITHIN_X_MILES ? meters[0] <= limit : meters[0] > limit;
            default:
                return compare(value, query) == 0;
        }
    }

    // numbers compare by value, other text alphabetically ignoring case ("True" equals "true")
    private static int compare(String value, String query) {
        try {
            return Double.compare(Double.parseDouble(value), Double.parseDouble(query));
        } catch (NumberFormatException e) {
            return value.compareToIgnoreCase(query);
        }
    }

    private static double[] parseLocation(String location) {
        if (StringUtils.isBlank(location)) {
            return null;
        }
        String[] parts = location.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }
}
