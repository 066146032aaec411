/*
 * Holds screen values in static fields; loadScreenMetrics fills density and pixel size from an
 * Activity's default display.
 */
package com.mm.android.direct.commonmodule.widget;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {
    public static boolean isTablet;
    public static boolean isPortrait;
    public static boolean isLandscape;
    public static int screenHeight;
    public static int screenWidth;
    public static float density = (float) 1.5;
    public static boolean isInitialized;
    public static int statusOffset;
    public static int titleOffset;
    public static int navOffset;

    public static void loadScreenMetrics(Activity activity) {
        // Reads the display only while a value is zero. density starts at 1.5, so the first call
        // with zero width or height loads the values, and later calls keep the cached sizes.
        if (density == 0 || screenWidth == 0 || screenHeight == 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();

            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            density = displaymetrics.density;
            screenHeight = displaymetrics.heightPixels;
            screenWidth = displaymetrics.widthPixels;
        }
        // Both offsets are reset to 0 on every call.
        statusOffset = 0;
        titleOffset = 0;

    }
}
