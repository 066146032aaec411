package com.mm.android.direct.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Playback choices of the general settings and the mobile-data prompt, kept in "dss_config".
 */
public class PlaybackSettings {
    private final SharedPreferences preferences;

    private PlaybackSettings(Context context) {
        preferences = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
    }

    public static PlaybackSettings getInstance(Context context) {
        return new PlaybackSettings(context);
    }

    public boolean isAutoPlayback() {
        return preferences.getBoolean("auto_playback", false);
    }

    public void setAutoPlayback(boolean enabled) {
        preferences.edit().putBoolean("auto_playback", enabled).commit();
    }

    public boolean isMemoryPlayback() {
        return preferences.getBoolean("memory_playback", false);
    }

    public void setMemoryPlayback(boolean enabled) {
        preferences.edit().putBoolean("memory_playback", enabled).commit();
    }

    public boolean isAllTypePlayback() {
        return preferences.getBoolean("all_type_playback", false);
    }

    public boolean isNonWifiPlayAllowed() {
        return preferences.getBoolean("non_wifi_play", false);
    }

    public void setNonWifiPlayAllowed(boolean allowed) {
        preferences.edit().putBoolean("non_wifi_play", allowed).commit();
    }

    /** The same choice as seen by the playback screen: off Wi-Fi, play with a tip only. */
    public boolean isNonWifiTipEnabled() {
        return isNonWifiPlayAllowed();
    }

    public void setNonWifiTipEnabled(boolean enabled) {
        setNonWifiPlayAllowed(enabled);
    }

    /** The message source the push list opens with: 0 all, 1 cameras, 2 door stations, else boxes. */
    public int getPushMode() {
        return preferences.getInt("push_mode", 0);
    }

    public static PlaybackSettings get(Context context) {
        return getInstance(context);
    }

    /** Whether playing over mobile data was allowed, under the preview's names. */
    public boolean isAllowed() {
        return isNonWifiPlayAllowed();
    }

    public void setAllowed(boolean allowed) {
        setNonWifiPlayAllowed(allowed);
    }

    public boolean isNonWifiConfirmed() {
        return isNonWifiPlayAllowed();
    }
}
