package com.mm.android.direct.business.security;

import com.mm.wlan.task.SecurityCodeResetTask;

/**
 * Starts the request that resets a device's security code; the listener gets the result.
 */
public class SecurityCodeResetHelper {

    public static void requestReset(SecurityCodeResetTask.SecurityCodeResetListener listener, String serialNumber,
                                    String productType) {
        new SecurityCodeResetTask(listener, serialNumber, productType).execute();
    }
}
