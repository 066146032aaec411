package com.mm.common.util;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts such as stored passwords with a key string. encrypt gives Base64 of a
 * random 16-byte IV followed by AES/CBC ciphertext, the key being the SHA-256 of the key string;
 * decrypt reverses it. decryptLegacy also reads the older form: AES/ECB under the MD5 of the
 * key string, Base64 encoded.
 */
public class CryptoUtil2 {
    private static CryptoUtil2 instance;
    private Context context;

    public static synchronized CryptoUtil2 getInstance() {
        if (instance == null) {
            instance = new CryptoUtil2();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private static SecretKeySpec key(String keyString, String digest) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance(digest).digest(keyString.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /** A null text stays null. */
    public static String encrypt(String keyString, String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(keyString, "SHA-256"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws when the text wasn't made by encrypt with the same key string. */
    public static String decrypt(String keyString, String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] in = Base64.getDecoder().decode(encrypted);
            if (in.length < 32) {
                throw new IllegalArgumentException("too short");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(keyString, "SHA-256"), new IvParameterSpec(in, 0, 16));
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(cipher.doFinal(in, 16, in.length - 16))).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Also reads text that encrypt wrote, as the database upgrades that run in a row hand it over. */
    public static String decryptLegacy(String keyString, String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            return decrypt(keyString, encrypted);
        } catch (IllegalArgumentException notCurrent) {
            // older form below
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(keyString, "MD5"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
