// Stands in for the device SDK: the NET_OUT_GET_ZONES_TROUBLE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_ZONES_TROUBLE implements Serializable {
    public int nZoneRet;
    public int[] stuTroubleInfo = new int[256];
}
