// Stands in for the device SDK: the NET_AREA_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_AREA_INFO implements Serializable {
    public int nZoneRet;
    public int[] arrZones = new int[256];
}
