// Stands in for the device SDK: the NET_CFG_ARMSCHEDULE_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CFG_ARMSCHEDULE_INFO implements Serializable {
    public boolean bEnable;
    /** Seven days and one more row, as the arm schedule callers read eight. */
    public SDK_TSECT[][] stuTimeSection = SDK_TSECT.days(8);
}
