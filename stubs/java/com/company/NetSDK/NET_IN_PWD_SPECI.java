// Stands in for the device SDK: the NET_IN_PWD_SPECI structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_PWD_SPECI implements Serializable {
    public byte[] szMac = new byte[40];
}
