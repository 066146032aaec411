// Stands in for the device SDK: the ALARM_CONTROL structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class ALARM_CONTROL implements Serializable {
    public short index;
    public short state;
}
