// Stands in for the device SDK: the NET_OUT_GET_MEDIA_ENCRYPT_CAPS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_MEDIA_ENCRYPT_CAPS implements Serializable {
    public NET_MEDIA_ENCRYPT_CAPS_INFO[] pstuCapsInfo;
    public NET_OUT_GET_MEDIA_ENCRYPT_CAPS(int nMaxCount) { pstuCapsInfo = Structs.arr(NET_MEDIA_ENCRYPT_CAPS_INFO.class, nMaxCount); }
}
