package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.parsers.ColorParser;

/**
 * Help text shown under an input ("instructions"), the error text shown when its value is invalid,
 * and the regular expression a custom text input must match.
 */
public class Instructions {

    private String instructionsMessage;
    private String errorMessage;
    private int instructionsFontColor = 0xFF808080;
    private int errorMessageFontColor = 0xFFFF0000;
    private float fontSize = 11;
    private int margin = 2;
    private String validationRegex;

    public static Instructions parseFromJson(JsonObject json) {
        Instructions instructions = new Instructions();
        JsonElement message = json.get("message");
        if (message != null) {
            instructions.instructionsMessage = message.getAsString();
        }
        JsonElement errorMessage = json.get("errorMessage");
        if (errorMessage != null) {
            instructions.errorMessage = errorMessage.getAsString();
        }
        if (json.has("fontColor")) {
            instructions.instructionsFontColor = ColorParser.jsonToColor(json.getAsJsonObject("fontColor"));
        }
        if (json.has("errorFontColor")) {
            instructions.errorMessageFontColor = ColorParser.jsonToColor(json.getAsJsonObject("errorFontColor"));
        }
        if (json.has("fontSize")) {
            instructions.fontSize = json.get("fontSize").getAsFloat();
        }
        if (json.has("margin")) {
            instructions.margin = json.get("margin").getAsInt();
        }
        JsonElement regex = json.get("validationRegex");
        if (regex != null) {
            instructions.validationRegex = regex.getAsString();
        }
        return instructions;
    }

    public String getInstructionsMessage() {
        return instructionsMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getInstructionsFontColor() {
        return instructionsFontColor;
    }

    public int getErrorMessageFontColor() {
        return errorMessageFontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public int getMargin() {
        return margin;
    }

    public String getValidationRegex() {
        return validationRegex;
    }
}
