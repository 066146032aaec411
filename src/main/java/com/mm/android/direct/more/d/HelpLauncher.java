/*
 * Starts a help page for a given main id and file name, and reports through a reset listener.
 */
package com.mm.android.direct.more.d;

import com.mm.wlan.task.SecurityCodeResetTask.SecurityCodeResetListener;

public interface HelpLauncher {
    void launchHelp(SecurityCodeResetListener listener, String mainId, String fileName);
}
