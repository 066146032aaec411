// Stands in for the device SDK: the NET_BATTERY_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_BATTERY_INFO implements Serializable {
    public int nPercent;
}
