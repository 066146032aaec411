// Stands in for the device SDK: the NET_CTRL_ACCESS_OPEN structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_ACCESS_OPEN implements Serializable {
    public int nChannelID;
    public String szTargetID;
}
