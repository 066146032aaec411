/*
 * Implements PreferenceStore by forwarding each call to the ConfigManager instance obtained for
 * the stored context. The instance is fetched again on every call, and no value is cached here.
 * Reads therefore return whatever ConfigManager holds at that moment.
 */
package com.mm.android.direct.more.d;

import android.content.Context;

import com.mm.android.direct.business.config.ConfigManager;

public class SharedPreferenceStore implements PreferenceStore {
    /**
     * Passed to ConfigManager.getInstance on every call.
     */
    private Context context;

    public SharedPreferenceStore(Context context) {
        this.context = context;
    }

    @Override
    public String getStringValue() {
        return ConfigManager.getInstance(context).getStringValue();
    }

    @Override
    public void setStringValue(String value) {
        ConfigManager.getInstance(context).setStringValue(value);
    }

    @Override
    public void setBooleanValue(boolean value) {
        ConfigManager.getInstance(context).setBooleanValue(value);
    }

    @Override
    public void setIntValue(int value) {
        ConfigManager.getInstance(context).setIntValue(value);
    }

    @Override
    public int getIntValue() {
        return ConfigManager.getInstance(context).getIntValue();
    }

    @Override
    public boolean getBooleanValue() {
        return ConfigManager.getInstance(context).getBooleanValue();
    }
}
