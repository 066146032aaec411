/*
 * Declares the local settings read and written by the presenter: PTZ step, capture mode, push
 * time, pre-playback time and denoise as ints, and hardware decoding as a boolean.
 */
package com.mm.android.direct.cctv.localsetting.model;

public interface SettingStore {

    public abstract int getPtz();

    public abstract void setPtz(int ptz);

    public abstract void setHardDecoding(boolean b);

    public abstract int getCaptureMode();

    public abstract void setCaptureMode(int captureMode);
    
    public abstract int getPushTime();
    
    public abstract void setPushTime(int pushTime);
    
    public abstract int getPreplaybackTime();
    
    public abstract void setPreplaybackTime(int prePlaybackTime);
    
    public abstract void setDenoise(int denoise);
    
    public abstract boolean isHardDecoding();
    
    public abstract int getDenoise();
}
