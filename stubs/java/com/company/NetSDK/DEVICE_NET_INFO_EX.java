// Stands in for the device SDK: the DEVICE_NET_INFO_EX structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class DEVICE_NET_INFO_EX implements Serializable {
    public byte[] szIP = new byte[64];
    public byte[] szMac = new byte[40];
    public byte[] szSerialNo = new byte[48];
    public byte byInitStatus;
    public byte byPwdResetWay;
}
