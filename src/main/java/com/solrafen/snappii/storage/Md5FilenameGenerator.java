/*
 * Turns a string into a file name: an MD5 digest of its bytes, read as a signed `BigInteger`, made
 * positive and written in base 36. The result varies in length, up to 25 characters, because
 * leading zeros are dropped.
 */
package com.solrafen.snappii.storage;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

public class Md5FilenameGenerator implements FilenameGenerator {

    /**
     * Returns null if MD5 is unavailable, which makes `generate` return null.
     */
    private byte[] getMD5(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e);
            return null;
        }
    }

    @Override
    public String generate(String s) {
        // `getBytes()` uses the platform default charset.
        byte[] md5s = getMD5(s.getBytes());
        return md5s == null ? null : new BigInteger(md5s).abs().toString(36);
    }

}
