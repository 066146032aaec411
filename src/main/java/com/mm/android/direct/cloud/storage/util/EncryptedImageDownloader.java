package com.mm.android.direct.cloud.storage.util;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Follows the load of an encrypted cloud thumbnail: it carries the device serial and the key the
 * thumbnail is encrypted with (none for an unencrypted one) while the loader works.
 */
public class EncryptedImageDownloader extends SimpleImageLoadingListener implements ImageLoadingProgressListener {
    private final byte[] key;
    private final String deviceSn;
    private int percent;

    public EncryptedImageDownloader(String deviceSn) {
        this(null, deviceSn);
    }

    public EncryptedImageDownloader(byte[] key, String deviceSn) {
        this.key = key;
        this.deviceSn = deviceSn;
    }

    /** The key of a record password: the MD5 of its UTF-8 bytes, or null without a password. */
    public static byte[] deriveKey(String password) {
        if (password == null || password.isEmpty()) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** A key given as hex text, or null if it is not. */
    public static byte[] parseKey(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) (hi * 16 + lo);
        }
        return out;
    }

    @Override
    public void onProgressUpdate(String imageUri, android.view.View view, int current, int total) {
        percent = total > 0 ? current * 100 / total : 0;
    }
}
