// Stands in for the device SDK: the NET_SMART_LOCK_REGISTER_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_SMART_LOCK_REGISTER_INFO implements Serializable {
    public int emType;
    public byte[] szUserID = new byte[32];
    public byte[] szName = new byte[32];
}
