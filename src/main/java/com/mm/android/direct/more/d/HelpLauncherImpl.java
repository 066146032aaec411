/*
 * Implements HelpLauncher by passing its three arguments unchanged to HelpTask.start, with no
 * checks of its own.
 */
package com.mm.android.direct.more.d;

import com.mm.android.direct.business.task.HelpTask;
import com.mm.wlan.task.SecurityCodeResetTask.SecurityCodeResetListener;

public class HelpLauncherImpl implements HelpLauncher {
    @Override
    public void launchHelp(SecurityCodeResetListener listener, String mainId, String fileName) {
        HelpTask.start(listener,mainId,fileName);
    }
}
