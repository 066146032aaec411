// Stands in for the device SDK: the CFG_CAP_VIDEOINPUT_INFO_EX structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_CAP_VIDEOINPUT_INFO_EX implements Serializable {
    public boolean bSupportBrightness;
    public boolean bSupportContrast;
    public boolean bSupportHue;
    public boolean bSupportSaturation;
}
