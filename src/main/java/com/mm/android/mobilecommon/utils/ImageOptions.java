/*
 * Builds display options for head pictures. Each call returns a new options object that caches in
 * memory and on disc and draws through a rounding displayer.
 */
package com.mm.android.mobilecommon.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options of account head pictures: cached, drawn round.
 */
public class ImageOptions {

    public static DisplayImageOptions getHeadOptions() {
        // RoundedBitmapDisplayer takes its corner radius in pixels, here 1000.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(1000)).build();
    }
}
