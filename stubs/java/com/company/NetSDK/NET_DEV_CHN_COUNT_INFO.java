// Stands in for the device SDK: the NET_DEV_CHN_COUNT_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEV_CHN_COUNT_INFO implements Serializable {
    public NET_CHN_COUNT_INFO stuVideoIn = new NET_CHN_COUNT_INFO();
}
