package com.mm.android.usermodule.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.mm.android.usermodule.R;

/** Dialogs for errors that need more than a toast. */
public class ErrorDialogs {
    /**
     * Error 2026 of a verification code request ("GetValidCodeToPhone" or "GetValidCodeToEmail"):
     * no more codes may be sent to that phone or mailbox today.
     */
    public static void show(Activity activity, String scene) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.mobile_common_bec_common_send_valid_upper_limit)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
