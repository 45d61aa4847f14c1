package com.solrafen.snappii.config;

import com.solrafen.snappii.database.DataField;

/**
 * The comparison of a search condition, with the operator the server's data-source queries take
 * and the text shown in the search form. RANGE is sent as a pair of >= and <= conditions, the
 * brackets group conditions, DEFAULT_VALUE is "no condition chosen".
 */
public enum AdvancedSearchCondition {
    DEFAULT_VALUE("", "Any"),
    EQUALS("=", "Equals"),
    NOT_EQUALS("!=", "Not equal"),
    GREATER(">", "Greater than"),
    LESS("<", "Less than"),
    GREATER_OR_EQUAL(">=", "Greater or equal"),
    LESS_OR_EQUAL("<=", "Less or equal"),
    CONTAINS("contains", "Contains"),
    DOES_NOT_CONTAIN("notContains", "Does not contain"),
    RANGE("range", "Range"),
    WITHIN_X_MILES("within", "Within X miles"),
    BEYOND_X_MILES("beyond", "Beyond X miles"),
    LEFT_BRACKET("(", "("),
    RIGHT_BRACKET(")", ")");

    private final String serverOperator;
    private final String operatorUI;

    AdvancedSearchCondition(String serverOperator, String operatorUI) {
        this.serverOperator = serverOperator;
        this.operatorUI = operatorUI;
    }

    public String getOperatorUI() {
        return operatorUI;
    }

    public static String getServerOperator(AdvancedSearchCondition condition) {
        return condition != null ? condition.serverOperator : DEFAULT_VALUE.serverOperator;
    }

    /**
     * The condition of a server operator; DEFAULT_VALUE when it is unknown.
     */
    public static AdvancedSearchCondition getByOperator(String operator) {
        for (AdvancedSearchCondition condition : values()) {
            if (condition.serverOperator.equalsIgnoreCase(operator)) {
                return condition;
            }
        }
        return DEFAULT_VALUE;
    }

    /**
     * As getByOperator; "==" and "like" are also read, as EQUALS and CONTAINS (whatever the field).
     */
    public static AdvancedSearchCondition fromServerOperator(String operator, DataField field) {
        if ("==".equals(operator)) {
            return EQUALS;
        }
        if ("like".equalsIgnoreCase(operator)) {
            return CONTAINS;
        }
        return getByOperator(operator);
    }
}
