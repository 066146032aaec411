// Stands in for the device SDK: the DISKCTRL_PARAM structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class DISKCTRL_PARAM implements Serializable {
    public int nIndex;
    public int ctrlType;
}
