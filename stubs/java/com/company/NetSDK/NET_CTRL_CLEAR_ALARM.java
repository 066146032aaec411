// Stands in for the device SDK: the NET_CTRL_CLEAR_ALARM structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_CLEAR_ALARM implements Serializable {
    public int nChannelID;
    public boolean bEventType;
    public int nEventType;
}
