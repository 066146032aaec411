package com.mm.android.direct.more.contract;

import com.mm.android.direct.more.b.SettingsContract;
import com.mm.android.mobilecommon.mvp.BasePresenter2;

/**
 * Contract for the password protection screens: the type (int), the password (string) and the aes
 * flag (boolean) they store.
 */
public interface PasswordContract {

    interface Presenter extends BasePresenter2 {
        String getStringValue();

        void setStringValue(String value);

        int getIntValue();

        void setIntValue(int value);

        boolean getBooleanValue();

        void setBooleanValue(boolean value);

        String encryptValue(String value);
    }

    interface View extends SettingsContract.SettingsView {
    }
}
