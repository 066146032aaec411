// Stands in for the device SDK: the NET_RESOLUTION_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_RESOLUTION_INFO implements Serializable {
    public short snWidth;
    public short snHight;
}
