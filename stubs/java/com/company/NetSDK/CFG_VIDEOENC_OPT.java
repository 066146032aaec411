// Stands in for the device SDK: the CFG_VIDEOENC_OPT structure, with the members its callers use.
package com.company.NetSDK;

public class CFG_VIDEOENC_OPT {
    public boolean bVideoEnable;
    public boolean bAudioEnable;
    public CFG_VIDEO_FORMAT stuVideoFormat = new CFG_VIDEO_FORMAT();
}
