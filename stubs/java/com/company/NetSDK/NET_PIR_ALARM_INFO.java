// Stands in for the device SDK: the NET_PIR_ALARM_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class NET_PIR_ALARM_INFO {
    public boolean bEnable;
    public NET_PIR_LINK_INFO stPirLink = new NET_PIR_LINK_INFO();
}
