package com.mm.encode;

/**
 * The device's video standard (0 PAL, 1 NTSC), read with the encode caps. EncodeConfigurator sets
 * it; the encode panel reads it as streamType to size the resolution names.
 */
public class ConfigResult {
    public int streamType;

    public void setVideoStandard(int videoStandard) {
        this.streamType = videoStandard;
    }
}
