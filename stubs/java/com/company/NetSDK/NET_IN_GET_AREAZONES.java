// Stands in for the device SDK: the NET_IN_GET_AREAZONES structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_GET_AREAZONES implements Serializable {
    public int nAreaNum;
    public int[] arrArea;
}
