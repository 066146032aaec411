// Stands in for the device SDK: the NET_IN_SIMINFO_GET_SIMSTATE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_SIMINFO_GET_SIMSTATE implements Serializable {
    public int emMode;
}
