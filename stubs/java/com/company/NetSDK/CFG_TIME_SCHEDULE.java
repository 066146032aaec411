// Stands in for the device SDK: the CFG_TIME_SCHEDULE structure, with the members its callers use.
package com.company.NetSDK;

public class CFG_TIME_SCHEDULE {
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
