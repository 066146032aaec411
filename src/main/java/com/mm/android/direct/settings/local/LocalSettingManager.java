/*
 * Typed getters and setters over the shared "dss_config" preferences, one key per setting, with
 * each read falling back to a fixed default. getInstance builds a fresh wrapper on every call, so
 * no state lives here beyond the preferences file itself.
 */
package com.mm.android.direct.settings.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The local play settings, kept in "dss_config" under the keys the preview, playback, push and
 * player screens read: captureMode, ptz, prePlaybackTime, pushTime, denoise and harddecoding.
 */
public class LocalSettingManager {
    private final SharedPreferences preferences;

    private LocalSettingManager(Context context) {
        // Same file name as PlaybackSettings, so both write into one store and their keys must
        // stay distinct.
        preferences = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
    }

    public static LocalSettingManager getInstance(Context context) {
        return new LocalSettingManager(context);
    }

    public int getCaptureMode() {
        return preferences.getInt("captureMode", 0);
    }

    public void setCaptureMode(int captureMode) {
        // commit writes synchronously and blocks the caller until the value is saved.
        preferences.edit().putInt("captureMode", captureMode).commit();
    }

    public int getPtz() {
        return preferences.getInt("ptz", 5);
    }

    public void setPtz(int ptz) {
        preferences.edit().putInt("ptz", ptz).commit();
    }

    public int getPreplaybackTime() {
        return preferences.getInt("prePlaybackTime", 5);
    }

    public void setPreplaybackTime(int prePlaybackTime) {
        preferences.edit().putInt("prePlaybackTime", prePlaybackTime).commit();
    }

    public int getPushTime() {
        // Defaults to -1 when no push time was ever stored, which keeps it apart from a saved 0.
        return preferences.getInt("pushTime", -1);
    }

    public void setPushTime(int pushTime) {
        preferences.edit().putInt("pushTime", pushTime).commit();
    }

    public int getDenoise() {
        return preferences.getInt("denoise", 5);
    }

    public void setDenoise(int denoise) {
        preferences.edit().putInt("denoise", denoise).commit();
    }

    public boolean isHardDecoding() {
        return preferences.getBoolean("harddecoding", false);
    }

    public void setHardDecoding(boolean hardDecoding) {
        preferences.edit().putBoolean("harddecoding", hardDecoding).commit();
    }
}
