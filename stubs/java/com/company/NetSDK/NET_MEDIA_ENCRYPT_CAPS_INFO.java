// Stands in for the device SDK: the NET_MEDIA_ENCRYPT_CAPS_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_MEDIA_ENCRYPT_CAPS_INFO implements Serializable {
    public boolean bSupport;
}
