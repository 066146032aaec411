// Stands in for the device SDK: the NET_IN_WLAN_ACCESSPOINT structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_WLAN_ACCESSPOINT implements Serializable {
    public byte[] szSSID = new byte[36];
}
