// Stands in for the device SDK: the NET_IN_ENCODE_CFG_CAPS structure, with the members its callers use.
package com.company.NetSDK;

public class NET_IN_ENCODE_CFG_CAPS {
    public int nChannelId;
    public int nStreamType;
    public byte[] pchEncodeJson;
}
