// Stands in for the device SDK: the NET_WLAN_ACCESSPOINT_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_WLAN_ACCESSPOINT_INFO implements Serializable {
    public byte[] szSSID = new byte[36];
    public int nAuthMode;
    public int nEncrAlgr;
}
