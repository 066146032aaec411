// Stands in for the device SDK: the NET_CHN_COUNT_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CHN_COUNT_INFO implements Serializable {
    public int nMaxTotal;
    public int nMaxLocal;
}
