// Stands in for the device SDK: the CFG_VIDEO_FORMAT structure, with the members its callers use.
package com.company.NetSDK;

public class CFG_VIDEO_FORMAT {
    public int emCompression;
    public boolean abProfile;
    public int emProfile;
    public int nWidth;
    public int nHeight;
    public float nFrameRate;
    public int emBitRateControl;
    public int nBitRate;
    public int emImageQuality;
}
