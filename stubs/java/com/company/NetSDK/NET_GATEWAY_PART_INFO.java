// Stands in for the device SDK: the NET_GATEWAY_PART_INFO structure, one part under a gateway.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_GATEWAY_PART_INFO implements Serializable {
    public byte[] szSerialNumber = new byte[32];
    public byte[] szName = new byte[64];
    /** 0 infrared, 1 door lock, 2 curtain, 3 alarm. */
    public int emType;
    /** 1 online. */
    public int emOnlineState;
}
