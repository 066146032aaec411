// Stands in for the device SDK: the NET_IN_SET_SMART_LOCK_USERNAME structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_SET_SMART_LOCK_USERNAME implements Serializable {
    public byte[] szSerialNumber = new byte[32];
    public int emType;
    public byte[] szUserID = new byte[32];
    public byte[] szName = new byte[32];
}
