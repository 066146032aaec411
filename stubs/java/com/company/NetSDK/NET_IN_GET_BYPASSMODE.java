// Stands in for the device SDK: the NET_IN_GET_BYPASSMODE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_GET_BYPASSMODE implements Serializable {
    public int nZoneNum;
    public int[] arrZones;
}
