// Stands in for the device SDK: the DISKCTRL_PARAM structure, with the members its callers use.
package com.company.NetSDK;

public class DISKCTRL_PARAM {
    public int nIndex;
    public int ctrlType;
}
