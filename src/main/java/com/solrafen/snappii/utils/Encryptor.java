/*
 * Decrypts the "request" parameter of the app server's coupon QR codes
 * (<processorUrl>?request=<parameter>), a protocol encoding shared with the server stand-in
 * (stubs/, see DECISIONS.md "Coupon QR codes"), which makes the codes: the parameter is Base64
 * (standard alphabet) of the AES/ECB/PKCS5Padding encryption, key the 16 ASCII bytes
 * "StandInCouponKey", of the UTF-8 query text of the request ("cmd=scanCoupon&qrCodeId=<id>").
 */
package com.solrafen.snappii.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class Encryptor {
    private static final byte[] KEY = "StandInCouponKey".getBytes(StandardCharsets.US_ASCII);

    /**
     * @return the request's query text, null when the parameter is not one of the server's
     */
    public static String decryptToString(String parameter) {
        if (parameter == null || parameter.isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.decode(parameter.replace(' ', '+'), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Timber.d(e, "Not a coupon request");
            return null;
        }
    }
}
