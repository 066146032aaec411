// Stands in for the device SDK: the NET_GET_GATEWAY_LIST structure, the gateways of the device.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_GET_GATEWAY_LIST implements Serializable {
    public int nRetNum;
    public NET_GATEWAY_INFO[] stuGateways;
    public NET_GET_GATEWAY_LIST(int nMaxNum) { stuGateways = Structs.arr(NET_GATEWAY_INFO.class, nMaxNum); }
}
