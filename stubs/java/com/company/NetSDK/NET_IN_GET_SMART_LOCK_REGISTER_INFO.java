// Stands in for the device SDK: the NET_IN_GET_SMART_LOCK_REGISTER_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_GET_SMART_LOCK_REGISTER_INFO implements Serializable {
    public byte[] szSerialNumber = new byte[32];
    public int nOffset;
}
