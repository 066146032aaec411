package com.mm.android.mobilecommon.config;

import android.content.res.Resources;

/**
 * Values of the running device.
 */
public class AppConstants {
    /** The screen's density (pixels per dp). */
    public static float screenDensity = Resources.getSystem().getDisplayMetrics().density;
}
