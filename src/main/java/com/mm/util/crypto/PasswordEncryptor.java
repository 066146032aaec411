package com.mm.util.crypto;

import java.security.NoSuchAlgorithmException;

/**
 * The password form account-based DDNS services take: its upper-case hex MD5.
 */
public class PasswordEncryptor {
    private PasswordEncryptor() {
    }

    public static String encrypt(String password) {
        try {
            return KeyDerivation.derive(password);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
