/*
 * Each getter and setter forwards straight to LocalSettingManager, so defaults, ranges and storage
 * are decided there. getInstance builds a new wrapper on every call instead of caching one.
 */
package com.mm.android.direct.business.config;

import android.content.Context;

import com.mm.android.direct.settings.local.LocalSettingManager;

/**
 * The local play settings as the settings menu names them; they live in LocalSettingManager.
 */
public class MenuItemStore {
    private final LocalSettingManager settings;

    private MenuItemStore(Context context) {
        settings = LocalSettingManager.getInstance(context);
    }

    public static MenuItemStore getInstance(Context context) {
        return new MenuItemStore(context);
    }

    /**
     * The menu's PTZ step is the manager's ptz value as is. Nothing here scales or range-checks
     * it, so setPtzStep passes any int through.
     */
    public int getPtzStep() {
        return settings.getPtz();
    }

    public void setPtzStep(int step) {
        settings.setPtz(step);
    }

    public int getCaptureMode() {
        return settings.getCaptureMode();
    }

    public void setCaptureMode(int mode) {
        settings.setCaptureMode(mode);
    }

    public int getPushTime() {
        return settings.getPushTime();
    }

    public void setPushTime(int pushTime) {
        settings.setPushTime(pushTime);
    }

    public int getPrePlaybackTime() {
        return settings.getPreplaybackTime();
    }

    public void setPrePlaybackTime(int time) {
        settings.setPreplaybackTime(time);
    }

    public int getDenoise() {
        return settings.getDenoise();
    }

    public void setDenoise(int denoise) {
        settings.setDenoise(denoise);
    }

    public boolean isHardDecoding() {
        return settings.isHardDecoding();
    }

    public void setHardDecoding(boolean hardDecoding) {
        settings.setHardDecoding(hardDecoding);
    }
}
