// Stands in for the device SDK: the NET_PIR_DETECT_WINDOW structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PIR_DETECT_WINDOW implements Serializable {
    public int nSensitive;
    public int nRegionRow = 18;
    public int nRegionCol = 22;
    public byte[][] byRegion = new byte[18][22];
}
