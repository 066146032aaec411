// Stands in for the device SDK: the NET_OUT_GET_SMART_LOCK_REGISTER_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_SMART_LOCK_REGISTER_INFO implements Serializable {
    public int nTotalCount;
    public int nReturnCount;
    public NET_SMART_LOCK_REGISTER_INFO[] stuRegisterInfo = Structs.arr(NET_SMART_LOCK_REGISTER_INFO.class, 32);
}
