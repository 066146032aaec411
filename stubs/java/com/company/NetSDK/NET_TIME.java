// Stands in for the device SDK: the NET_TIME structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_TIME implements Serializable {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
