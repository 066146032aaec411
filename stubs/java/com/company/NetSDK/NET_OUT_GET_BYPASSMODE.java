// Stands in for the device SDK: the NET_OUT_GET_BYPASSMODE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_BYPASSMODE implements Serializable {
    public int nZoneRet;
    public int[] arrModes = new int[256];
}
