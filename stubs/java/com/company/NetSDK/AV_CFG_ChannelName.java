// Stands in for the device SDK: the AV_CFG_ChannelName structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_ChannelName implements Serializable {
    public byte[] szName = new byte[256];
}
