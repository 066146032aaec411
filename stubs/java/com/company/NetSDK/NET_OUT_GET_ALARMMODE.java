// Stands in for the device SDK: the NET_OUT_GET_ALARMMODE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_ALARMMODE implements Serializable {
    public int nArmModeRet;
    public NET_ARMMODE_INFO[] stuArmMode = Structs.arr(NET_ARMMODE_INFO.class, 64);
}
