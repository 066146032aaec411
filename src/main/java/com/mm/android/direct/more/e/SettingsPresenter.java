/*
 * Presenter for settings that keeps no values of its own. Each getter and setter forwards to a
 * PreferenceStore created in the constructor, and encryptValue passes a value through CryptoUtil2
 * with a fixed key string.
 */
package com.mm.android.direct.more.e;

import com.mm.android.direct.more.b.SettingsContract;
import com.mm.android.direct.more.d.PreferenceStore;
import com.mm.android.direct.more.d.SharedPreferenceStore;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.common.util.CryptoUtil2;

public class SettingsPresenter<T extends SettingsContract.SettingsView, F extends PreferenceStore> extends BasePresenter<T>
        implements SettingsContract.SettingsPresenter {
    protected F store;

    public SettingsPresenter(T view) {
        super(view);
        createDataStore();
    }


    @Override
    public String getStringValue() {
        return store.getStringValue();
    }

    @Override
    public void setIntValue(int value) {
        store.setIntValue(value);
    }

    @Override
    public void setStringValue(String value){
        store.setStringValue(value);
    }

    @Override
    public void setBooleanValue(boolean value) {
        store.setBooleanValue(value);
    }

    @Override
    public int getIntValue() {
        return store.getIntValue();
    }

    @Override
    public String encryptValue(String value) {
        try {
            // Any failure is printed and the method then returns null, so callers must handle a
            // null result.
            return CryptoUtil2.encrypt("YOUR_ENCRYPTION_KEY", value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean getBooleanValue() {
        return store.getBooleanValue();
    }

    protected void createDataStore() {
        // The cast is unchecked, so a subclass with another F type must override this. It runs
        // from the constructor, before subclass fields are set.
        store = (F) new SharedPreferenceStore(viewRef.get().getViewContext());
    }
}
