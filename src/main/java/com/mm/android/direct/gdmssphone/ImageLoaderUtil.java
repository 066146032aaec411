package com.mm.android.direct.gdmssphone;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shows a local picture by file path; see ThumbnailLoader.
 */
public class ImageLoaderUtil {

    public static void displayImage(ImageView view, String path, DisplayImageOptions options) {
        ThumbnailLoader.load(view, path, options);
    }
}
