// Stands in for the device SDK: the NET_GATEWAY_INFO structure, one gateway of the device.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_GATEWAY_INFO implements Serializable {
    /** 0 camera gateway, 1 USB gateway. */
    public int emType;
    public int nChannel;
}
