// Stands in for the device SDK: the NET_OUT_WLAN_ACCESSPOINT structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_WLAN_ACCESSPOINT implements Serializable {
    public int nCount;
    public NET_WLAN_ACCESSPOINT_INFO[] stuInfo = Structs.arr(NET_WLAN_ACCESSPOINT_INFO.class, 128);
}
