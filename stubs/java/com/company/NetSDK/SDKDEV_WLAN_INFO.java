// Stands in for the device SDK: the SDKDEV_WLAN_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_WLAN_INFO implements Serializable {
    public byte[] szSSID;
    public int nEncryption;
    public byte[][] szKeys = new byte[4][];
    public byte[] szWPAKeys;
    public byte byConnectedFlag;
}
