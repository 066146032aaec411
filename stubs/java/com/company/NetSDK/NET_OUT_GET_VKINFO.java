// Stands in for the device SDK: the NET_OUT_GET_VKINFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_VKINFO implements Serializable {
    public NET_VKINFO stuVKInfo = new NET_VKINFO();
}
