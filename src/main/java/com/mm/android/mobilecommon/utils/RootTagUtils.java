package com.mm.android.mobilecommon.utils;

import java.io.File;

/**
 * Whether to warn that the phone is rooted: a su binary is found on the system paths.
 */
public class RootTagUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su"};

    public static boolean isShowRootTag() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
