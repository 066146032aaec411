// Stands in for the device SDK: the NET_GET_WIRELESS_DEVICE_STATE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_GET_WIRELESS_DEVICE_STATE implements Serializable {
    public int nStartIndex;
    public int nQueryNum;
    public int nRetQueryNum;
    public NET_WIRELESS_DEVICE_INFO[] pstuDeviceInfo;
    public NET_GET_WIRELESS_DEVICE_STATE(int nMaxNum) { nQueryNum = nMaxNum; pstuDeviceInfo = Structs.arr(NET_WIRELESS_DEVICE_INFO.class, nMaxNum); }
}
