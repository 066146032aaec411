// Stands in for the device SDK: the NET_POWER_STATUS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_POWER_STATUS implements Serializable {
    public boolean bEnable;
    public int nCount;
    public NET_BATTERY_INFO[] stuBatteries = Structs.arr(NET_BATTERY_INFO.class, 16);
}
