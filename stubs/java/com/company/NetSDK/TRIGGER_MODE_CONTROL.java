// Stands in for the device SDK: the TRIGGER_MODE_CONTROL structure, with the members its callers use.
package com.company.NetSDK;

public class TRIGGER_MODE_CONTROL {
    public short index;
    public short mode;
    public short state;
}
