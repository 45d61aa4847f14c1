package com.solrafen.snappii.database;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * A parameter of a web-service select: its name, where its value comes from (text, or a "<filter>"
 * placeholder filled from the form), whether it is required, and the value to send.
 */
public class ServerRequestParam implements Serializable {

    private static final long serialVersionUID = 4217765210339112517L;

    private final String name;
    private String valueSource;
    private final boolean required;
    private String value;

    public ServerRequestParam(String name, String valueSource, boolean required) {
        this.name = name;
        this.valueSource = valueSource;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getValueSource() {
        return valueSource;
    }

    public boolean isReady() {
        return !required || StringUtils.isNotEmpty(value);
    }

    public boolean isRequired() {
        return required;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueSource(String valueSource) {
        this.valueSource = valueSource;
    }
}
