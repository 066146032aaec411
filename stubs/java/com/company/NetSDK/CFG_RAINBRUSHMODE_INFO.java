// Stands in for the device SDK: the CFG_RAINBRUSHMODE_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class CFG_RAINBRUSHMODE_INFO {
    public int emMode;
}
