package com.mm.android.mobilecommon.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing for keys and for the pre-shared key (PSK) of encrypted streams. A stream's PSK is the
 * upper-case MD5 of the device's cloud password, or of its serial when it has none; the callers
 * reach that one rule under several names.
 */
public class CryptoUtils {

    /**
     * Upper-case hex MD5 of the UTF-8 text.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(normalize(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null becomes "", other text loses surrounding blanks.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    public static String toPsk(String secret) {
        return hash(secret);
    }

    public static String encodePsk(String secret) {
        return toPsk(secret);
    }

    public static String hashPsk(String secret) {
        return toPsk(secret);
    }

    public static String encode(String secret) {
        return toPsk(secret);
    }

    public static String encrypt(String secret) {
        return toPsk(secret);
    }

    public static String encryptPassword(String secret) {
        return toPsk(secret);
    }

    public static String defaultPassword(String secret) {
        return toPsk(secret);
    }

    public static String deriveKey(String secret) {
        return toPsk(secret);
    }

    public static String transformPassword(String secret) {
        return toPsk(secret);
    }

    /**
     * True when the password already is the PSK made from the serial.
     */
    public static boolean verifyPsk(String password, String serial) {
        return password != null && password.equals(toPsk(serial));
    }

    public static boolean verifyPassword(String password, String serial) {
        return verifyPsk(password, serial);
    }
}
