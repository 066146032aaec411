// Stands in for the device SDK: the NET_VKINFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_VKINFO implements Serializable {
    public byte[] szVKID = new byte[128];
    public byte[] szVK = new byte[128];
}
