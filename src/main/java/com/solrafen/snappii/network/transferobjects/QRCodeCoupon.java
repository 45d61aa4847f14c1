/*
 * Holds a QR code coupon parsed from a JSON response. getCouponFromString expects a top-level
 * object containing a qrCode object. It copies the string fields through
 * QRCodeUtils.getFieldByName and converts the two scan counters to ints. A failure while parsing
 * the outer structure is logged together with the raw response and turns into a null result, so
 * callers must check for null.
 */
package com.solrafen.snappii.network.transferobjects;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.utils.QRCodeUtils;

import timber.log.Timber;

public class QRCodeCoupon {

    /**
     * String fields start empty, so a field that is never set reads as an empty string rather than
     * null.
     */
    private String showQRCodeImage = "";
    private String content = "";
    private String decodedContent = "";
    private String tag = "";
    private String redeemed = "";
    private String url = "";
    private String couponUrl = "";
    /**
     * Both counters default to 0 and keep that value when the JSON field does not parse as an
     * integer.
     */
    private int scanCount;
    private int scansToUnlock;

    public QRCodeCoupon() {
        super();
    }

    public static QRCodeCoupon getCouponFromString(String response) {
        JsonParser parser = new JsonParser();
        QRCodeCoupon qrCodeCoupon = null;
        try {
            JsonObject jsonObject = parser.parse(response).getAsJsonObject();
            // If qrCode is absent, get returns null and the chained call throws, which the outer
            // catch turns into a null return.
            JsonObject qrCodeJson = jsonObject.get("qrCode").getAsJsonObject();
            qrCodeCoupon = new QRCodeCoupon();

            qrCodeCoupon.setContent(QRCodeUtils.getFieldByName(qrCodeJson, "content"));
            qrCodeCoupon.setDecodedContent(QRCodeUtils.getFieldByName(qrCodeJson, "decodedContent"));
            qrCodeCoupon.setRedeemed(QRCodeUtils.getFieldByName(qrCodeJson, "redeemed"));
            try {
                // A non-numeric scanCount only skips this setter; the rest of the coupon is still
                // filled in.
                qrCodeCoupon.setScanCount(Integer.parseInt(QRCodeUtils.getFieldByName(qrCodeJson, "scanCount")));
            } catch (NumberFormatException nfe) {

            }
            try {
                qrCodeCoupon.setScansToUnlock(Integer.parseInt(QRCodeUtils.getFieldByName(qrCodeJson, "scansToUnlock")));
            } catch (NumberFormatException nfe) {

            }
            qrCodeCoupon.setShowQRCodeImage(QRCodeUtils.getFieldByName(qrCodeJson, "showQRCodeImage"));
            qrCodeCoupon.setTag(QRCodeUtils.getFieldByName(qrCodeJson, "tag"));
        } catch (Exception ioe) {
            Timber.e(ioe, "On parse coupon response. String: " + response);
            return null;
        }
        return qrCodeCoupon;
    }

    public String getContent() {
        return content;
    }

    public String getDecodedContent() {
        return decodedContent;
    }

    public String getRedeemed() {
        return redeemed;
    }

    public int getScanCount() {
        return scanCount;
    }

    public int getScansToUnlock() {
        return scansToUnlock;
    }

    public String getTag() {
        return tag;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDecodedContent(String decodedContent) {
        this.decodedContent = decodedContent;
    }

    public void setRedeemed(String redeemed) {
        this.redeemed = redeemed;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public void setScansToUnlock(int scansToUnlock) {
        this.scansToUnlock = scansToUnlock;
    }

    public void setShowQRCodeImage(String showQRCodeImage) {
        this.showQRCodeImage = showQRCodeImage;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "content: " + content + " decodedContent: " + decodedContent + ", url: " + url + ", contentUrl: " + couponUrl;
    }
}
