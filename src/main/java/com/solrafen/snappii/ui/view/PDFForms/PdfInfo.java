/*
 * Parses a JSON document summary into a page count and permissions. A missing numPages gives 0 and
 * a missing permissions entry gives a default PdfPermissions, while input that is not a JSON
 * object makes Gson throw.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class PdfInfo {
    public int pagesCount;
    public PdfPermissions permissions;

    public static PdfInfo fromJson(String jsonString) {
        PdfInfo pdfInfo = new PdfInfo();
        JsonParser  parser = new JsonParser();
        JsonObject root = parser.parse(jsonString).getAsJsonObject();
        pdfInfo.permissions = root.has("permissions") ?
                PdfPermissions.fromJson(root.get("permissions").toString()) : new PdfPermissions();
        pdfInfo.pagesCount = root.has("numPages") ? root.get("numPages").getAsInt() : 0;
        return pdfInfo;
    }
}
