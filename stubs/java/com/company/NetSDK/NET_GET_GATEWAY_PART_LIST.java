// Stands in for the device SDK: the NET_GET_GATEWAY_PART_LIST structure, the parts under one gateway.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_GET_GATEWAY_PART_LIST implements Serializable {
    /** In: the gateway's type and channel. */
    public int emGatewayType;
    public int nChannel;
    public int nRetNum;
    public NET_GATEWAY_PART_INFO[] stuParts;
    public NET_GET_GATEWAY_PART_LIST(int nMaxNum) { stuParts = Structs.arr(NET_GATEWAY_PART_INFO.class, nMaxNum); }
}
