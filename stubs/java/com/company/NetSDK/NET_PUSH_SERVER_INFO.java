// Stands in for the device SDK: the NET_PUSH_SERVER_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PUSH_SERVER_INFO implements Serializable {
    public byte[] szAddress = new byte[256];
    public int nPort;
}
