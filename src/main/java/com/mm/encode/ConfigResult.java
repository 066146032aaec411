package com.mm.encode;

/**
 * The device's video standard (0 PAL, 1 NTSC), read with the encode caps.
 */
public class ConfigResult {
    private int videoStandard;

    public int getVideoStandard() {
        return videoStandard;
    }

    public void setVideoStandard(int videoStandard) {
        this.videoStandard = videoStandard;
    }
}
