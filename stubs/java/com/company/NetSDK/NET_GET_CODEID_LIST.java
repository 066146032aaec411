// Stands in for the device SDK: the NET_GET_CODEID_LIST structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_GET_CODEID_LIST implements Serializable {
    public NET_CODEID_INFO[] pstuCodeIDInfo;
    public NET_GET_CODEID_LIST(int nMaxCount) { pstuCodeIDInfo = Structs.arr(NET_CODEID_INFO.class, nMaxCount); }
}
