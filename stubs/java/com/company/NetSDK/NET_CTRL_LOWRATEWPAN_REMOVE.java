// Stands in for the device SDK: the NET_CTRL_LOWRATEWPAN_REMOVE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_LOWRATEWPAN_REMOVE implements Serializable {
    public byte[] szSerialNumber = new byte[32];
}
