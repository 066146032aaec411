// Stands in for the device SDK: the NET_TSECT_SCHEDULE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_TSECT_SCHEDULE implements Serializable {
    public SDK_TSECT[][] stuTimeSection = SDK_TSECT.week();
}
