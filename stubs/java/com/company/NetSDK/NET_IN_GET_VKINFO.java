// Stands in for the device SDK: the NET_IN_GET_VKINFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_GET_VKINFO implements Serializable {
    public int nChannelID;
}
