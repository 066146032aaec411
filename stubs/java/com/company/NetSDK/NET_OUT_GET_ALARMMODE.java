// Stands in for the device SDK: the NET_OUT_GET_ALARMMODE structure, with the members its callers use.
package com.company.NetSDK;

public class NET_OUT_GET_ALARMMODE {
    public int nArmModeRet;
    public int[] stuArmMode = new int[64];
}
