// Stands in for the device SDK: the NET_CODEID_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class NET_CODEID_INFO {
    public boolean bEnable;
    public int emType;
    public int emSenseMethod;
    public int nChannel;
    public byte[] szSerialNumber = new byte[32];
}
