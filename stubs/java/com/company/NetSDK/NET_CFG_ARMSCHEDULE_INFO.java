// Stands in for the device SDK: the NET_CFG_ARMSCHEDULE_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class NET_CFG_ARMSCHEDULE_INFO {
    public boolean bEnable;
    public SDK_TSECT[][] stuTimeSection = SDK_TSECT.week();
}
