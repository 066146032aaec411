/*
 * Encrypts and decrypts strings through the Easy4Ip component's AesEncrypt256 and AesDecrypt256
 * calls, keyed by the hash of the MAC string joined with a fixed suffix. The Compat methods run
 * exactly the same code as the plain ones, so their outputs are interchangeable.
 */
package com.mm.android.mobilecommon.utils;

import com.mm.easy4IpApi.Easy4IpComponentApi;

public class Easy4IpAesUtils {

    public static String encryptAes256(String mac, String str) {
        String key = CryptoUtils.hash(mac + "VENDORKEY");
        return Easy4IpComponentApi.instance().AesEncrypt256(key, str);
    }

    public static String decryptAes256(String mac, String sec) {
        String key = CryptoUtils.hash(mac + "VENDORKEY");
        return Easy4IpComponentApi.instance().AesDecrypt256(key, sec);
    }

    public static String encryptAes256Compat(String mac, String str) {
        String key = CryptoUtils.hash(mac + "VENDORKEY");
        return Easy4IpComponentApi.instance().AesEncrypt256(key, str);
    }

    public static String decryptAes256Compat(String mac, String sec) {
        String key = CryptoUtils.hash(mac + "VENDORKEY");
        return Easy4IpComponentApi.instance().AesDecrypt256(key, sec);
    }
}
