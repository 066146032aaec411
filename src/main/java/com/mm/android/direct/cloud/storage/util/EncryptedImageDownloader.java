package com.mm.android.direct.cloud.storage.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loads a cloud record thumbnail that may be encrypted with the record password: as the decoder it
 * AES-decrypts the downloaded bytes with the key before decoding (no key: the bytes are plain);
 * it also follows the load for the image loader.
 */
public class EncryptedImageDownloader extends BaseImageDecoder implements ImageLoadingListener, ImageLoadingProgressListener {
    private final byte[] key;
    private final String source;

    public EncryptedImageDownloader(String source) {
        this(null, source);
    }

    public EncryptedImageDownloader(byte[] key, String source) {
        super(false);
        this.key = key;
        this.source = source;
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
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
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
    protected InputStream getImageStream(ImageDecodingInfo info) throws IOException {
        InputStream in = super.getImageStream(info);
        if (key == null || in == null) {
            return in;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new ByteArrayInputStream(cipher.doFinal(data.toByteArray()));
        } catch (Exception e) {
            throw new IOException("cannot decrypt " + source, e);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
