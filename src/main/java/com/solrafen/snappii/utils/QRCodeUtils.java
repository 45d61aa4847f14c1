/*
 * Sorts scanned QR code text into kinds by checking its prefix, and splits contact, event, geo,
 * phone and email content into labelled fields. getType chains the isX checks. parseContent
 * returns a key-to-value map whose keys match fieldNames, and toString renders that map as HTML
 * using those labels. isCoupon and getQRCodeIdFromUrl take the request parameter from a URL,
 * URL-decode it and pass it to Encryptor before reading the resulting parameter text.
 */
package com.solrafen.snappii.utils;

import android.net.MailTo;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.solrafen.snappii.SnappiiApplication;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class QRCodeUtils {
    /**
     * Maps raw field keys to display labels. parseContent keeps only keys listed here, and
     * toString shows only these. All keys are upper case except the two geo keys, which
     * parseContent writes itself.
     */
    public static final Map<String, String> fieldNames = new HashMap<>();

    static {
        fieldNames.put("N", "Name");
        fieldNames.put("ADR", "Address");
        fieldNames.put("NOTE", "Note");
        fieldNames.put("TEL", "Phone Number");
        fieldNames.put("EMAIL", "Email Address");
        fieldNames.put("URL", "Website");
        fieldNames.put("ORG", "Company");

        fieldNames.put("SUMMARY", "Summary");
        fieldNames.put("LOCATION", "Location");
        fieldNames.put("DESCRIPTION", "Description");
        fieldNames.put("DTSTART", "Start");
        fieldNames.put("DTEND", "End");
        // NOTE is already mapped above, so this later put replaces that label and NOTE is shown as
        // Memo.
        fieldNames.put("NOTE", "Memo");

        fieldNames.put("ltd", "Latitude");
        fieldNames.put("lng", "Longitude");
    }

    public static Map<String, String> parseContent(String content) {
        Map<String, String> data = new LinkedHashMap<String, String>();
        if (isContact(content) || isEvent(content)) {
            // MeCard puts every field on one line after the MECARD: prefix, separated by
            // semicolons. vCard and vEvent put one field per line, with either line ending.
            // Example: MECARD:N:Doe,John;TEL:123;; gives the items N:Doe,John and TEL:123, and the
            // colon check below skips items that have no key.
            String[] items = isMeCard(content) ? content.substring("MECARD:".length()).split(";") : content.split("\\r?\\n");
            for (String item : items) {
                int colon = item.indexOf(':');
                if (colon <= 0) continue;
                // The key is the text before the first colon, cut at any parameter list and
                // upper-cased, so TEL;TYPE=cell:123 gives key TEL and value 123. Runs of
                // semicolons and whitespace in the value collapse to one space, so N:Doe;John
                // becomes Doe John.
                String key = item.substring(0, colon).split(";")[0].trim().toUpperCase();
                String value = item.substring(colon + 1).replaceAll("[;\\s]+", " ").trim();
                if (fieldNames.containsKey(key) && !value.isEmpty()) {
                    // A repeated key, such as two TEL lines, is joined into one entry with a comma
                    // and space. LinkedHashMap keeps the order in which each key first appeared.
                    data.put(key, data.containsKey(key) ? data.get(key) + ", " + value : value);
                }
            }
            if (data.containsKey("DTSTART")) {
                // allDays is true when DTSTART has exactly eight characters, the date-only form
                // with no time part. It is not in fieldNames, so toString leaves it out.
                data.put("allDays", String.valueOf(data.get("DTSTART").length() == 8));
            }
        } else if (isGeo(content)) {
            // Splits the text after the first colon on comma, question mark or semicolon, so
            // geo:12.5,-3.4?q=x gives ltd 12.5 and lng -3.4. With fewer than two parts nothing is
            // stored.
            String[] coords = content.substring(content.indexOf(':') + 1).split("[,?;]");
            if (coords.length > 1) {
                data.put("ltd", coords[0]);
                data.put("lng", coords[1]);
            }
        } else if (isPhoneNumber(content)) {
            data.put("TEL", content.substring("tel:".length()));
        } else if (isEmail(content)) {
            data.put("EMAIL", MailTo.parse(content).getTo());
        }
        return data;
    }

    public static String getFieldByName(JsonObject content, String name) {
        return content.get(name) != null ? content.get(name).getAsString() : "";
    }

    public static String toString(String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : parseContent(key).entrySet()) {
            if (fieldNames.containsKey(field.getKey())) {
                text.append("<b>").append(fieldNames.get(field.getKey())).append(":</b> ")
                        .append(TextUtils.htmlEncode(field.getValue())).append("<br/>");
            }
        }
        // When nothing was parsed, or no key had a label, the whole content is shown as escaped
        // plain text instead.
        return text.length() > 0 ? text.toString() : TextUtils.htmlEncode(key);
    }

    public static boolean isPhoneNumber(String content) {
        return content.toLowerCase().startsWith("tel:");
    }


    public static boolean isUrl(String content) {
        return content.toLowerCase().startsWith("http://") || content.toLowerCase().startsWith("https://");
    }

    public static boolean isYouTube(String content) {
        return content.startsWith("http://www.youtube");
    }

    public static boolean isGeo(String content) {
        return content.startsWith("geo");
    }

    public static boolean isEvent(String content) {
        return content.startsWith("BEGIN:VEVENT");
    }

    private static boolean isVCard(String content) {
        return content.startsWith("BEGIN:VCARD");
    }

    private static boolean isMeCard(String content) {
        return content.startsWith("MECARD");
    }

    public static boolean isEmail(String content) {
        return MailTo.isMailTo(content);
    }

    public static boolean isContact(String content) {
        return isVCard(content) || isMeCard(content);
    }

    public static boolean isCoupon(String content) {
        // The content must start with the application's processor URL. The request value up to the
        // next ampersand is URL-decoded and decrypted, and the result must contain scanCoupon.
        // Example: a request=abc%3D&x=1 suffix passes abc= to Encryptor.
        int indexOfUrl = content.indexOf(SnappiiApplication.getInstance().getProcessorUrl());
        boolean isProcessorCall = indexOfUrl == 0;
        if (isProcessorCall && content.contains("request=")) {
            String[] contentItems = content.split("request=");
            if (contentItems.length > 1) {
                String encryptedRequest = contentItems[1];
                String encryptedRequestUrlEncoded = encryptedRequest.indexOf("&") > 0 ? encryptedRequest.split("&")[0] : encryptedRequest;
                String encryptedRequestUrlDecoded = URLDecoder.decode(encryptedRequestUrlEncoded);
                String requestParamsString = Encryptor.decryptToString(encryptedRequestUrlDecoded);
                boolean isEventCouponCode = requestParamsString != null && requestParamsString.length() != 0 && requestParamsString.contains("scanCoupon");
                return isEventCouponCode;
            }
        }
        return false;

    }

    public static String getQRCodeIdFromUrl(String content) {
        // Unlike isCoupon, this does not check the processor URL, and request= must not open the
        // string. The decrypted text must contain qrCodeId= once with text after it. The id runs
        // to the next ampersand, so a=1&qrCodeId=42&b=2 yields 42. Every other case returns null.
        if (content.indexOf("request=") > 0) {
            String[] contentItems = content.split("request=");
            if (contentItems.length > 1) {
                String encryptedRequest = contentItems[1];
                String encryptedRequestUrlEncoded = encryptedRequest.indexOf("&") > 0 ? encryptedRequest.split("&")[0] : encryptedRequest;
                String encryptedRequestUrlDecoded = URLDecoder.decode(encryptedRequestUrlEncoded);
                String requestParamsString = Encryptor.decryptToString(encryptedRequestUrlDecoded);
                if (requestParamsString == null) {
                    return null;
                }
                String qrCodeIdParts[] = requestParamsString.split("qrCodeId=");
                if (qrCodeIdParts.length == 2) {
                    String qrCodeId = qrCodeIdParts[1].split("&")[0];
                    return qrCodeId;
                }
            }
        }
        return null;
    }

    public static QRCodeType getType(String content) {
        // The checks run in order and the first match wins. YouTube links are tested before the
        // general URL check, which they would also pass. Content that matches nothing stays TEXT.
        QRCodeType type = QRCodeType.TEXT;
        if (QRCodeUtils.isPhoneNumber(content)) {
            type = QRCodeType.PHONE;
        } else if (QRCodeUtils.isYouTube(content)) {
            type = QRCodeType.YOUTUBE;
        } else if (QRCodeUtils.isUrl(content)) {
            type = QRCodeType.URL;
        } else if (QRCodeUtils.isGeo(content)) {
            type = QRCodeType.GEO;
        } else if (QRCodeUtils.isEvent(content)) {
            type = QRCodeType.EVENT;
        } else if (QRCodeUtils.isContact(content)) {
            type = QRCodeType.CONTACT;
        } else if (QRCodeUtils.isEmail(content)) {
            type = QRCodeType.EMAIL;
        }
        return type;
    }

    public enum QRCodeType {
        TEXT,
        PHONE,
        GEO,
        EVENT,
        CONTACT,
        YOUTUBE,
        URL, EMAIL
    }
}
