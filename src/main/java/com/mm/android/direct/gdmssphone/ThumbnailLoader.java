package com.mm.android.direct.gdmssphone;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows local pictures (by file path) in image views through the image loader.
 */
public class ThumbnailLoader {

    /** A file path becomes a file:// address; addresses are used as given. */
    static String toUri(String path) {
        return path != null && path.startsWith("/") ? "file://" + path : path;
    }

    public static void load(ImageView view, String path, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(toUri(path), view, options);
    }

    public static void displayImage(ImageView view, String path, DisplayImageOptions options) {
        load(view, path, options);
    }
}
