// Stands in for the device SDK: the NET_WIRELESS_DEVICE_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_WIRELESS_DEVICE_INFO implements Serializable {
    public byte[] szSerialNumber = new byte[32];
    public int emOnlineState;
    public int emPowerState;
}
