// Stands in for the device SDK: the CFG_VIDEOENC_OPT structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_VIDEOENC_OPT implements Serializable {
    public boolean bVideoEnable;
    public boolean bAudioEnable;
    public CFG_VIDEO_FORMAT stuVideoFormat = new CFG_VIDEO_FORMAT();
}
