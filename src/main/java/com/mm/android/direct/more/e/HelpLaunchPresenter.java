/*
 * Presenter that opens a help page. It shows a wait message through the view and then hands the
 * request to a HelpLauncher created in the constructor.
 */
package com.mm.android.direct.more.e;

import com.mm.android.direct.more.b.HelpContract2;
import com.mm.android.direct.more.d.HelpLauncher;
import com.mm.android.direct.more.d.HelpLauncherImpl;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.wlan.task.SecurityCodeResetTask.SecurityCodeResetListener;

public class HelpLaunchPresenter<T extends HelpContract2.HelpView, F extends HelpLauncher> extends BasePresenter<T> implements
        HelpContract2.HelpPresenter {
    protected F launcher;

    public HelpLaunchPresenter(T view) {
        super(view);
        // This is called from the constructor, so a subclass override runs before the subclass's
        // own field initializers.
        createLauncher();
    }

    protected void createLauncher() {
        // The cast is unchecked, so a subclass that uses another F type must override this method.
        launcher = (F) new HelpLauncherImpl();
    }


    @Override
    public void openHelp(SecurityCodeResetListener listener, String mainId, String fileName) {
        viewRef.get().showLoading(R.string.common_msg_wait,false);
        launcher.launchHelp(listener,mainId,fileName);
    }
}
