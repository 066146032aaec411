// Stands in for the device SDK: the NET_IN_NETAPP_LINK_STATUS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_NETAPP_LINK_STATUS implements Serializable {
    public byte[] szEthName = new byte[64];
}
