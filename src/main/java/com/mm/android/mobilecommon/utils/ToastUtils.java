package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.widget.Toast;

import com.mm.android.mobilecommon.error.ErrorCodeMapper;

/**
 * Shows the text of an error code as a short toast.
 */
public class ToastUtils {

    public static void showToast(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, ErrorCodeMapper.getErrorMessage(errorCode, context), Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int errorCode) {
        showToast(context, errorCode);
    }
}
