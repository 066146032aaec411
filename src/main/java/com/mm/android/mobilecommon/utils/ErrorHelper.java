package com.mm.android.mobilecommon.utils;

import android.content.Context;

import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;

/**
 * Which errors the common handler deals with, and the text of a device error.
 */
public class ErrorHelper {

    /**
     * Timeouts (11), network failures (12) and an expired sign-in (13) are the same for every
     * screen, so the common error path takes them; other codes go to the screen.
     */
    public static boolean shouldHandleError(int errorCode) {
        return errorCode == 11 || errorCode == 12 || errorCode == 13;
    }

    public static String getErrorMessage(int errorCode, Context context) {
        return ErrorMessageUtils.getErrorMessage(errorCode, context);
    }
}
