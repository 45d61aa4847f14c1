package com.solrafen.snappii.ui.view.PDFForms;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The permission flags that a protected PDF declares (the page reports them as a JSON array, none for a
 * document without protection). A document that declares any is protected from changes.
 */
public class PdfPermissions implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<Integer> flags = new ArrayList<>();

    public static PdfPermissions fromJson(String json) {
        PdfPermissions permissions = new PdfPermissions();
        JsonElement root = new JsonParser().parse(json);
        if (root.isJsonArray()) {
            for (JsonElement flag : root.getAsJsonArray()) {
                permissions.flags.add(flag.getAsInt());
            }
        }
        return permissions;
    }

    public boolean isAnythingPermitted() {
        return !flags.isEmpty();
    }
}
