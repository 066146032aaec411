// Stands in for the device SDK: the NET_OUT_GET_AREAS_STATUS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_AREAS_STATUS implements Serializable {
    public int nAreaRet;
    public NET_AREA_STATUS[] stuAreaStatus = Structs.arr(NET_AREA_STATUS.class, 64);
}
