// Stands in for the device SDK: the CFG_MOTION_WINDOW structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_MOTION_WINDOW implements Serializable {
    public int nSenseLevel;
    public int nMotionRow = 18;
    public int nMotionCol = 22;
    public byte[][] byRegion = new byte[32][32];
}
