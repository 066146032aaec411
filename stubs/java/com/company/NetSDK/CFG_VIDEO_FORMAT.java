// Stands in for the device SDK: the CFG_VIDEO_FORMAT structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_VIDEO_FORMAT implements Serializable {
    public int emCompression;
    public boolean abProfile;
    public int emProfile;
    public int nWidth;
    public int nHeight;
    public float nFrameRate;
    public int nIFrameInterval;
    public int emBitRateControl;
    public int nBitRate;
    public int emImageQuality;
}
