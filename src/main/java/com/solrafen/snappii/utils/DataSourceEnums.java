package com.solrafen.snappii.utils;

public abstract class DataSourceEnums {

    public enum AggregateFunctionType {
        NONE, ALL, FIRST, LAST, COUNT, SUM, AVG, MIN, MAX;

        public static AggregateFunctionType fromValue(String value) {
            for (AggregateFunctionType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    public enum SubmissionType {
        ADD("add"), UPDATE("update");

        private final String value;

        SubmissionType(String value) {
            this.value = value;
        }

        public static SubmissionType fromValue(String value) {
            for (SubmissionType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return ADD;
        }

        public String getValue() {
            return value;
        }
    }

    public enum FillFormFrom {
        NONE("none"), DATA_SOURCE("dataSource");

        private final String value;

        FillFormFrom(String value) {
            this.value = value;
        }

        public static FillFormFrom fromValue(String value) {
            for (FillFormFrom type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return NONE;
        }

        public String getValue() {
            return value;
        }
    }
}
