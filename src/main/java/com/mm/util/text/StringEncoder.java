/*
 * Converts between bytes or UTF-8 text and standard Base64 text.
 */
package com.mm.util.text;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 text for binary data and secrets.
 */
public class StringEncoder {
    private StringEncoder() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(String text) {
        // Surrounding whitespace, such as a trailing newline, is trimmed first; the basic decoder
        // throws IllegalArgumentException on any other non-alphabet character.
        return Base64.getDecoder().decode(text.trim());
    }
}
