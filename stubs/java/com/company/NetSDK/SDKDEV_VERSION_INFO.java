// Stands in for the device SDK: the SDKDEV_VERSION_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_VERSION_INFO implements Serializable {
    public byte[] szDevType = new byte[32];
    public byte[] szSoftWareVersion = new byte[128];
}
