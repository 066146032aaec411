// Stands in for the device SDK: the NET_IN_SET_BYPASSMODE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_SET_BYPASSMODE implements Serializable {
    public int emType;
    public int nZoneNum;
    public int[] arrZones = new int[256];
    public byte[] szPwd = new byte[64];
}
