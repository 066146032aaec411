// Stands in for the device SDK: the SDKDEV_NETINTERFACE_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_NETINTERFACE_INFO implements Serializable {
    public byte[] szName = new byte[64];
}
