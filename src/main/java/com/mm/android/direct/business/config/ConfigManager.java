package com.mm.android.direct.business.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The password protection settings, in "dss_password" where the start and the app's return from
 * the background read them: the password ("password"), whether it is kept encrypted ("isAes")
 * and the protection type ("isOpen", 1 on).
 */
public class ConfigManager {
    private final SharedPreferences preferences;

    private ConfigManager(Context context) {
        preferences = context.getSharedPreferences("dss_password", Context.MODE_PRIVATE);
    }

    public static ConfigManager getInstance(Context context) {
        return new ConfigManager(context);
    }

    public String getStringValue() {
        return preferences.getString("password", null);
    }

    public void setStringValue(String value) {
        preferences.edit().putString("password", value).commit();
    }

    public boolean getBooleanValue() {
        return preferences.getBoolean("isAes", false);
    }

    public void setBooleanValue(boolean value) {
        preferences.edit().putBoolean("isAes", value).commit();
    }

    public int getIntValue() {
        return preferences.getInt("isOpen", 0);
    }

    public void setIntValue(int value) {
        preferences.edit().putInt("isOpen", value).commit();
    }
}
