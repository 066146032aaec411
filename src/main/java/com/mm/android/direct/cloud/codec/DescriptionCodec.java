package com.mm.android.direct.cloud.codec;

import android.util.Base64;

/** Upgrade descriptions come Base64-encoded from the cloud. */
public class DescriptionCodec {
    public static byte[] decode(String text) {
        return Base64.decode(text == null ? "" : text, Base64.DEFAULT);
    }
}
