// Stands in for the device SDK: the SDKDEV_VERSION_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class SDKDEV_VERSION_INFO {
    public byte[] szDevType = new byte[32];
    public byte[] szSoftWareVersion = new byte[128];
}
