// Stands in for the device SDK: the NET_CODEID_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CODEID_INFO implements Serializable {
    public boolean bEnable;
    public int emType;
    public int emSenseMethod;
    public int nChannel;
    public byte[] szSerialNumber = new byte[32];
}
