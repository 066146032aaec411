// Stands in for the device SDK: the NET_OUT_SIMINFO_GET_SIMSTATE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_SIMINFO_GET_SIMSTATE implements Serializable {
    public int emMode;
}
