package com.mm.android.mobilecommon.utils;

import com.mm.easy4IpApi.Easy4IpComponentApi;

/**
 * AES-256 helpers: the per-device forms come from Easy4IpAesUtils, encrypt uses the key as given.
 */
public class AesUtils extends Easy4IpAesUtils {

    public static String encrypt(String key, String text) {
        return Easy4IpComponentApi.instance().AesEncrypt256(key, text);
    }
}
