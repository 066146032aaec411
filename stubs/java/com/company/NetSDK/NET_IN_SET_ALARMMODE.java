// Stands in for the device SDK: the NET_IN_SET_ALARMMODE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_SET_ALARMMODE implements Serializable {
    public int emArmType;
    public int nAreaNum;
    public int[] arrAreas = new int[64];
    public byte[] szPwd = new byte[64];
}
