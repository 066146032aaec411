// Stands in for the device SDK: the NET_PIR_ALARM_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PIR_ALARM_INFO implements Serializable {
    public boolean bEnable;
    public NET_PIR_LINK_INFO stPirLink = new NET_PIR_LINK_INFO();
    public NET_PIR_DETECT_WINDOW[] stDetectWindow = Structs.arr(NET_PIR_DETECT_WINDOW.class, 4);
}
