// Stands in for the device SDK: the NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION implements Serializable {
    public byte[] szRegisterID = new byte[256];
    public byte[] szAppID = new byte[256];
}
