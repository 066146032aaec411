package com.mm.android.direct.commonmodule.utility;

import android.view.View;

import java.io.File;

/**
 * The common helpers of CommonUtils3, under the names the local file screens use.
 */
public class CommonUtility extends CommonUtils3 {

    public static boolean createFolder(File parent, String path) {
        return createDirectories(parent, path);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        setViewEnabledWithFade(view, enabled);
    }
}
