// Stands in for the device SDK: the NET_CTRL_ALARMBELL structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_ALARMBELL implements Serializable {
    public int nChannelID;
}
