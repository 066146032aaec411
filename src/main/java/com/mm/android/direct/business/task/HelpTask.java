package com.mm.android.direct.business.task;

import com.mm.android.direct.business.security.SecurityCodeResetHelper;
import com.mm.wlan.task.SecurityCodeResetTask;

/**
 * Starts the security code reset of the scanned device from the help screens.
 */
public class HelpTask {

    public static void start(SecurityCodeResetTask.SecurityCodeResetListener listener, String serialNumber,
                             String productType) {
        SecurityCodeResetHelper.requestReset(listener, serialNumber, productType);
    }
}
