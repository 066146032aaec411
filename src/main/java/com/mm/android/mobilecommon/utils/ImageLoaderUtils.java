package com.mm.android.mobilecommon.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for pictures loaded from the network: kept in memory and on disc.
 */
public class ImageLoaderUtils {

    public static DisplayImageOptions getDisplayOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }
}
