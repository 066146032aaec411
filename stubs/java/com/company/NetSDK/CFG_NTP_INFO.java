// Stands in for the device SDK: the CFG_NTP_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class CFG_NTP_INFO {
    public boolean bEnable;
    public int emTimeZoneType;
}
