// Stands in for the device SDK: the NET_OUT_GET_AREAZONES structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_AREAZONES implements Serializable {
    public int nAreaRet;
    public NET_AREA_INFO[] stuAreaInfo = Structs.arr(NET_AREA_INFO.class, 64);
}
