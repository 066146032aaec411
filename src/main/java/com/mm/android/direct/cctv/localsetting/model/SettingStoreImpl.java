/*
 * Implements SettingStore by forwarding each getter and setter to the object returned by
 * LocalSettingManager.getInstance(context), which is looked up again on every call rather than
 * kept in a field. No value is converted on the way, so the PTZ step and the index settings reach
 * the manager exactly as passed. Every read returns whatever the manager returns.
 */
package com.mm.android.direct.cctv.localsetting.model;

import android.content.Context;

import com.mm.android.direct.settings.local.LocalSettingManager;

public class SettingStoreImpl implements SettingStore {
    /**
     * Held for the lifetime of this store and passed to each getInstance call. The presenter
     * supplies it from the view's getViewContext.
     */
    private Context context;

    public SettingStoreImpl(Context context) {
        this.context = context;
    }

    @Override
    public int getPtz() {
        return LocalSettingManager.getInstance(context).getPtz();
    }

    @Override
    public void setPtz(int ptz) {
        LocalSettingManager.getInstance(context).setPtz(ptz);
        
    }

    @Override
    public void setHardDecoding(boolean b) {
        LocalSettingManager.getInstance(context).setHardDecoding(b);
    }

    @Override
    public int getCaptureMode() {
        return LocalSettingManager.getInstance(context).getCaptureMode();
    }

    @Override
    public void setCaptureMode(int captureMode) {
        LocalSettingManager.getInstance(context).setCaptureMode(captureMode);        
    }

    @Override
    public int getPushTime() {
        return LocalSettingManager.getInstance(context).getPushTime();
    }

    @Override
    public void setPushTime(int pushTime) {
        LocalSettingManager.getInstance(context).setPushTime(pushTime);    
    }

    @Override
    public int getPreplaybackTime() {
        return LocalSettingManager.getInstance(context).getPreplaybackTime();
    }

    @Override
    public void setPreplaybackTime(int prePlaybackTime) {
        LocalSettingManager.getInstance(context).setPreplaybackTime(prePlaybackTime);
    }

    @Override
    public void setDenoise(int denoise) {
        LocalSettingManager.getInstance(context).setDenoise(denoise);
    }

    @Override
    public boolean isHardDecoding() {
        return LocalSettingManager.getInstance(context).isHardDecoding();
    }

    @Override
    public int getDenoise() {
        
        return LocalSettingManager.getInstance(context).getDenoise();
    }

}
