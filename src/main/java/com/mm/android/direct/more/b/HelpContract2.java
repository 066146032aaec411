/*
 * Declares the MVP pair for opening a help page. The presenter takes a reset listener plus two
 * strings naming the page, and the view adds nothing beyond MvpView.
 */
package com.mm.android.direct.more.b;

import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;
import com.mm.wlan.task.SecurityCodeResetTask.SecurityCodeResetListener;

public interface HelpContract2 {

    interface HelpPresenter extends BasePresenter2 {
        void openHelp(SecurityCodeResetListener listener, String htmlFileId, String fileName);
    }

    interface HelpView extends MvpView {

    }


}
