package com.mm.util.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB with PKCS5 padding under a 16-byte key, as the DDNS service encrypts device fields.
 */
public class CryptoUtil {
    private CryptoUtil() {
    }

    /** The first 16 bytes of the derived text, zero padded when shorter. */
    public static byte[] makeKey(String derived) {
        return Arrays.copyOf(derived.getBytes(StandardCharsets.UTF_8), 16);
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(makeKey(key), "AES"));
        return cipher.doFinal(data);
    }
}
