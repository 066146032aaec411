package com.mm.android.direct.cctv.window;

/**
 * What a play window shows.
 */
public class WindowInfo {
}
