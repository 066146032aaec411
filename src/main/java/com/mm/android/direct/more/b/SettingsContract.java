package com.mm.android.direct.more.b;

import com.mm.android.direct.more.contract.PasswordContract;
import com.mm.android.mobilecommon.mvp.MvpView;

/**
 * Contract for screens that keep one stored setting (the password protection values).
 */
public interface SettingsContract {

    interface SettingsPresenter extends PasswordContract.Presenter {
    }

    interface SettingsView extends MvpView {
    }
}
